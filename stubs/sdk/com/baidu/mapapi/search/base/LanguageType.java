// Stand-in for the Baidu search SDK's LanguageType: the language of search results.
package com.baidu.mapapi.search.base;

public enum LanguageType { LanguageTypeChinese, LanguageTypeEnglish }
