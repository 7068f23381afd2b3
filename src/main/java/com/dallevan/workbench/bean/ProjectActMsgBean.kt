package com.dallevan.workbench.bean

/**
 * Reply item of getProjectActList, which nothing calls; nothing reads a field of it.
 */
class ProjectActMsgBean
