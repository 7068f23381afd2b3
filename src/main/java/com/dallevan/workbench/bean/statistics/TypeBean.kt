package com.dallevan.workbench.bean.statistics

/**
 * A statistics module with its page types.
 */
class TypeBean {
    var childTypeList: List<Type2Bean>? = null

    override fun toString(): String {
        return "TypeBean(childTypeList=$childTypeList)"
    }

    /**
     * A page type: name is what the app looks it up by.
     */
    class Type2Bean {
        var code: Int? = null
        var name: String? = null
        var parentTypeCode: Int? = null
        var parentTypeName: String? = null

        override fun toString(): String {
            return "Type2Bean(code=$code, name=$name, parentTypeCode=$parentTypeCode, parentTypeName=$parentTypeName)"
        }
    }
}
