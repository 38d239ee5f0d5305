/*
 * A content-type lambda that ignores its argument and always returns null.
 */
package br.com.syvitra

val DefaultContentType = { _: Any? -> null }
