package com.dallevan.workbench.bean.live

/**
 * Reply item of listChannelByDevSerial, which nothing calls; nothing reads a field of it.
 */
class HikvisionBean
