/*
 * A key lambda that ignores its argument and always returns null.
 */
package br.com.syvitra

val DefaultItemKey = { _: Any? -> null }
