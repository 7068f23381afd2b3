package com.dallevan.workbench.bean

import java.io.Serializable

/**
 * A stored file as the upload reply gives it (filePath = its URL), plus what the app adds before
 * handing it to the page: the local identifier, the chosen products, labels and task.
 */
class FileUpdataBean : Serializable {
    var id: String? = null
    var fileName: String? = null
    var filePath: String? = null
    var localIdentifier: String? = null
    var productId: String? = null
    var productName: String? = null
    var params: String? = null
    var associationId: String? = null
    var selectTags: List<FileUpdata2Bean>? = null

    override fun toString(): String {
        return "FileUpdataBean(id=$id, fileName=$fileName, filePath=$filePath, localIdentifier=$localIdentifier, productId=$productId, productName=$productName, params=$params, associationId=$associationId, selectTags=$selectTags)"
    }

    /**
     * A chosen label, by id.
     */
    class FileUpdata2Bean(var id: String?) : Serializable {
        override fun toString(): String {
            return "FileUpdata2Bean(id=$id)"
        }
    }
}
