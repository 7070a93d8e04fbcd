/*
 * Answers whether a client IP is on the blacklist or whitelist, reading ip.black and ip.white from
 * the environment on every check so each check sees the environment's current values. Each entry
 * holds two comma-separated parts; isWhite and isBlack split them and pass the first part, plus
 * the second converted by IpV4Util.getIpV4Value, to IpV4Util.checkSameSegment together with the
 * client address.
 */
package com.lc.ibps.cloud.config;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.EnvUtil;
import com.lc.ibps.cloud.util.IpV4Util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * IP配置
 */
@Configuration
public class IpConfig {
    @Autowired
    private Environment env;

    /**
     * An entry equal to this two-part value matches every address: either check returns true as
     * soon as its list contains it.
     */
    private static final String ALL_IP = "0.0.0.0,0.0.0.0";

    private Logger logger = LoggerFactory.getLogger(this.getClass());

    // IP黑名单
    public static final String blackKey = "ip.black";
    private final Set<String> black = new HashSet<>(16);

    // IP白名单
    public static final String whiteKey = "ip.white";
    private final Set<String> white = new HashSet<>(16);

    public Set<String> getBlack() {
        List<String> black = EnvUtil.getProperties(env, blackKey, String.class);
        // 每次按当前配置重建，配置中删除的地址随之失效
        Set<String> current = new HashSet<>(this.black);
        if (BeanUtils.isNotEmpty(black)) {
            current.addAll(black);
        }

        return current;
    }

    public Set<String> getWhite() {
        List<String> white = EnvUtil.getProperties(env, whiteKey, String.class);
        // 每次按当前配置重建，配置中删除的地址随之失效
        Set<String> current = new HashSet<>(this.white);
        if (BeanUtils.isNotEmpty(white)) {
            current.addAll(white);
        }

        return current;
    }

    /**
     * 判断是否是IP白名单
     *
     * @return 白名单上返回true
     */
    public boolean isWhite(String ip) {
        // An empty or null address counts as whitelisted; isBlack gives the same result, so such a
        // request reports true from both checks.
        if (BeanUtils.isEmpty(ip)) {
            return true;
        }
        if (getWhite().contains(ALL_IP)) {
            return true;
        }
        String[] sourceArray = null;
        for (String source : getWhite()) {
            sourceArray = source.split(",");
            if (sourceArray.length != 2) {
                logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
                continue;
            }
            if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断是否是IP黑名单
     *
     * @return 黑名单上返回true
     */
    public boolean isBlack(String ip) {
        // Same empty-address and wildcard rules as isWhite, so a missing address is treated as
        // blacklisted too.
        if (BeanUtils.isEmpty(ip)) {
            return true;
        }
        if (getBlack().contains(ALL_IP)) {
            return true;
        }
        String[] sourceArray = null;
        for (String source : getBlack()) {
            sourceArray = source.split(",");
            if (sourceArray.length != 2) {
                logger.warn("Illegal ip data [{}], right format is [{}].", source, ALL_IP);
                continue;
            }
            if (IpV4Util.checkSameSegment(sourceArray[0], IpV4Util.getIpV4Value(sourceArray[1]), ip)) {
                return true;
            }
        }
        return false;
    }
}
