/*
 * Keeps one string per name in a .dat file in the app cache directory, replacing the whole file on
 * each write and reading it back in full. write and delete print any exception and carry on, and
 * both return the same instance so calls can be chained.
 */
package com.braratec.secure.vpn.data.util

import android.content.Context
import java.io.BufferedReader
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.OutputStreamWriter

class ReadWriteCacheFile(context: Context, cacheFileName:String) {
    val cacheFile = File("${context.cacheDir}/$cacheFileName.dat")

    fun write(content:String):ReadWriteCacheFile{

        try {
            var fos = FileOutputStream(cacheFile, false)
            var osw = OutputStreamWriter(fos)

            osw.write(content)
            osw.close()
            fos.close()
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return this
    }

    /**
     * Lines are joined without their line breaks, and a missing file gives an empty string.
     */
    fun read():String{
        var str = StringBuilder()

        if (cacheFile.exists()){

            val fr = FileReader(cacheFile)
            val br = BufferedReader(fr)
            var line: String? = null
            while (br.readLine()?.also { line = it } != null){
                str.append(line)
            }

            br.close()
            fr.close()
        }

        return str.toString()
    }

    fun delete():ReadWriteCacheFile{
        try {
            cacheFile.delete()
        }catch (ex:Exception){
            ex.printStackTrace()
        }

        return this
    }
}
