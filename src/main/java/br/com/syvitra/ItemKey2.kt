/*
 * Turns a per-item key function into one indexed by list position.
 */
package br.com.syvitra

import br.com.syvitra.api.ApostaListaItem

fun ItemKey2(key: (ApostaListaItem) -> Any, items: List<ApostaListaItem>): (Int) -> Any = { key(items[it]) }
