package br.com.syvitra

import br.com.syvitra.api.ApostaListaItem

// Maps a list index to the content type of the item at that index.
fun ItemContentType(contentType: (ApostaListaItem) -> Any?, items: List<ApostaListaItem>): (Int) -> Any? = { contentType(items[it]) }
