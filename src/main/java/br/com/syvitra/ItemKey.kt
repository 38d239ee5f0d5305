package br.com.syvitra

import br.com.syvitra.api.ApostaListaItem

// Maps a list index to the key of the item at that index.
fun ItemKey(key: (ApostaListaItem) -> Any, items: List<ApostaListaItem>): (Int) -> Any = { key(items[it]) }
