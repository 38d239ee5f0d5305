/*
 * Turns a per-item content-type function into one indexed by list position.
 */
package br.com.syvitra

import br.com.syvitra.api.ApostaListaItem

fun ItemContentType2(contentType: (ApostaListaItem) -> Any?, items: List<ApostaListaItem>): (Int) -> Any? = { contentType(items[it]) }
