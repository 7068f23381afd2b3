package com.hw.common.bean

/**
 * One page of a paged list (PageHelper style), the data of a BaseObjectBean.
 */
class BaseListBean<T> {
    var list: ArrayList<T>? = null
    var pageNum: Int? = null
    var hasNextPage: Boolean? = null

    override fun toString(): String {
        return "BaseListBean(list=$list, pageNum=$pageNum, hasNextPage=$hasNextPage)"
    }
}
