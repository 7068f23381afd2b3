/*
 * Collects stateless string helpers: an MD5 hex digest, reading an asset file as UTF-8 text, two
 * phone-number checks, and converters from JSON or query strings to maps, plus escaping of query
 * values. Each method works only on its arguments, except the asset reader, which goes through the
 * application context held in App.cxt. Parse failures are swallowed: the map converters return an
 * empty map and the asset reader returns null rather than throwing.
 */
package com.dallevan.workbench.util

import android.text.TextUtils
import com.dallevan.workbench.app.App
import java.io.ByteArrayOutputStream
import java.nio.charset.Charset
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.regex.Pattern
import org.json.JSONObject

object StrUtils {


    fun getMD5Str(str: String?):String? {
        if (str == null)
            return null

        // MessageDigest 该类支持MD5算法
        var messageDigest: MessageDigest? = null

        try {
            //返回实现指定摘要算法的 Digest对象
            messageDigest = MessageDigest.getInstance("MD5")
        } catch (e: NoSuchAlgorithmException) {
            System.exit(-1)
        }
        // Only reached after getInstance succeeded, since the catch branch ends the process; reset
        // clears any earlier state before hashing.
        messageDigest!!.reset()
        //使用UTF-8字符集将此 String 编码到byte序列中
        messageDigest.update(str.toByteArray(Charset.forName("UTF-8")))
        //通过执行诸如填充之类的最终操作完成哈希计算
        val byteArray = messageDigest.digest()//result返回长度为16的字节数组，其中包含输入数据的加密哈希值
        val md5StrBuff = StringBuffer()
        // Each byte is masked to 0..255 so negative bytes don't sign-extend, then padded to two
        // hex digits: byte 5 gives "5" and becomes "05", byte -1 gives "ff", so the result is
        // always 32 lowercase characters.
        for (byt in byteArray) {//将字节数组转换为一个小写字母的十六进制数值，
            if (Integer.toHexString(0xFF and byt.toInt()).length == 1)
                md5StrBuff.append("0").append(Integer.toHexString(0xFF and byt.toInt()))
            else
                md5StrBuff.append(Integer.toHexString(0xFF and byt.toInt()))
        }
        return md5StrBuff.toString()
    }

    /***
     * 从assets文件提起取出数据
     */
    @JvmStatic
    fun getStrFromAssets(fileName:String):String?{
        var str:String?=null
        try{
            // A null App.cxt throws here and, like any read error, is caught below so the method
            // returns null; use closes both streams either way.
            App.cxt!!.assets.open(fileName).use {  inputStream ->
                ByteArrayOutputStream().use { outputStream ->
                    val buffer = ByteArray(2048)
                    var len = 0
                    while (inputStream.read(buffer).also { len = it } != -1) {
                        outputStream.write(buffer, 0, len)
                        outputStream.flush()
                    }
                    str = String(outputStream.toByteArray(), Charsets.UTF_8)
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return str
    }

    @JvmStatic
    fun isMobileNO(mobiles: String): Boolean {
        // Only checks for exactly 11 characters, not that they are digits; isMobile below checks
        // the full pattern.
        return if (TextUtils.isEmpty(mobiles) || mobiles.length != 11) false else true
    }

    @JvmStatic
    fun isMobile(str: String?): Boolean {
        //"[1]"代表第1位为数字1，"[3456789]" 代表第二位可以为3、4、5、6、7、8、9，"[0-9]{9}"代表后面是可以是0～9的数字，有9位。
        if (str == null) return false
        val p =
            Pattern.compile("^[1][3456789][0-9]{9}$")
        val m = p.matcher(str)
        return m.matches()
    }

    /**
     * 把json字符串转换成map
     * @param jsonString 需要被转化的json字符串
     */
    @JvmStatic
    fun jsonToMap(jsonString: String?): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        return try {
            val jsonObject = JSONObject(jsonString)
            val it = jsonObject.keys()
            while (it.hasNext()) {
                var key = it.next()
                // Nested objects are turned into maps by recursing on their JSON text; arrays and
                // other values such as JSONObject.NULL are stored unchanged.
                var value = jsonObject[key]
                if (value is JSONObject)
                    value =
                        jsonToMap(value.toString())

                map[key] = value
            }
            map
        } catch (e: Exception) {
            HashMap()
        }
    }



    fun queryStringToMap(query:String):Map<String,String>{
        return try {
            val rMap = LinkedHashMap<String,String>()
            // An item without "=" makes pair[1] throw, so the whole result becomes an empty map
            // rather than a partial one; values are not URL-decoded. "a=1&b=2" gives a=1, b=2 in
            // that order.
            val strArr = query.split("&")
            for(item in strArr){
                val pair = item.split("=")
                rMap[pair[0]] = pair[1]
            }
            rMap
        }catch (e:Exception){
            HashMap()
        }
    }

    /** Escapes only what ends or corrupts a query value (%, &, #, +); other text goes in as it is. */
    fun queryValue(v: Any?) = v.toString().replace("%", "%25").replace("&", "%26").replace("#", "%23").replace("+", "%2B")
}
