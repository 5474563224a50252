/*
 * Lists the destinations a share can go to, from Baidu_Yun through to the catch-all Other.
 */
package com.ixdetro.share;

/**
 * The share targets. Share and ShareUtil compare against these constants only, never ordinals.
 */
public enum ShareType {
    Baidu_Yun,
    WX_Timeline,
    WX_Session,
    Sina_weibo,
    QQ,
    QZONE,
    Other
}
