/*
 * Keeps an in-app inbox of notifications as one JSON array string in private SharedPreferences.
 * Every public operation rebuilds the whole list through listar, changes it in memory and writes
 * it all back through salvar, so the stored array always ends up sorted newest first. Entries are
 * unique per apostaId and tipo pair, ids only grow, and at most LIMITE entries are kept.
 */
package br.com.syvitra.notificacoes

import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

object NotificacaoInboxManager {

    private const val PREFS = "bichomania_notificacoes_inbox"
    private const val CHAVE_ITENS = "itens"
    /**
     * Cap on stored entries; adicionar drops the oldest ones beyond it.
     */
    private const val LIMITE = 100

    fun listar(context: Context): List<NotificacaoAppItem> {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // A missing key reads as an empty array, so the first call returns an empty list.
        val json = prefs.getString(CHAVE_ITENS, "[]") ?: "[]"

        return try {
            val array = JSONArray(json)
            val lista = mutableListOf<NotificacaoAppItem>()

            for (i in 0 until array.length()) {
                // Missing fields fall back to 0, an empty string or false instead of failing.
                val obj = array.getJSONObject(i)

                lista.add(
                    NotificacaoAppItem(
                        id = obj.optLong("id"),
                        apostaId = obj.optLong("apostaId"),
                        titulo = obj.optString("titulo"),
                        mensagem = obj.optString("mensagem"),
                        tipo = obj.optString("tipo"),
                        dataHora = obj.optLong("dataHora"),
                        lida = obj.optBoolean("lida", false)
                    )
                )
            }

            // Newest first; callers that index or truncate this list depend on this order.
            lista.sortedByDescending { it.dataHora }
        } catch (e: Exception) {
            // A corrupt or unreadable array reads as an empty inbox, so the next save overwrites
            // it.
            emptyList()
        }
    }

    fun adicionar(
        context: Context,
        apostaId: Long,
        titulo: String,
        mensagem: String,
        tipo: String
    ) {
        val itens = listar(context).toMutableList()

        // Skips any entry whose apostaId and tipo pair already exists, so repeated checks do not
        // duplicate the same notice.
        val jaExiste = itens.any {
            it.apostaId == apostaId && it.tipo == tipo
        }

        if (jaExiste) return

        // The id is the later of now and the current largest id plus one, so it stays unique even
        // if the clock goes back: with a largest id of 1000 and a clock at 900, the new id is
        // 1001.
        val novoItem = NotificacaoAppItem(
            id = maxOf(System.currentTimeMillis(), (itens.maxOfOrNull { it.id } ?: 0L) + 1),
            apostaId = apostaId,
            titulo = titulo,
            mensagem = mensagem,
            tipo = tipo,
            dataHora = System.currentTimeMillis(),
            lida = false
        )

        // Putting it at the front keeps the newest-first order, so take(LIMITE) removes only the
        // oldest entries.
        itens.add(0, novoItem)

        salvar(context, itens.take(LIMITE))
    }

    fun marcarComoLida(context: Context, notificacaoId: Long) {
        // If no entry has this id, the list is saved again unchanged.
        val itens = listar(context).map { item ->
            if (item.id == notificacaoId) item.copy(lida = true) else item
        }

        salvar(context, itens)
    }

    fun marcarTodasComoLidas(context: Context) {
        val itens = listar(context).map { it.copy(lida = true) }
        salvar(context, itens)
    }

    fun limpar(context: Context) {
        salvar(context, emptyList())
    }

    fun quantidadeNaoLidas(context: Context): Int {
        return listar(context).count { !it.lida }
    }

    private fun salvar(context: Context, itens: List<NotificacaoAppItem>) {
        val array = JSONArray()

        itens.forEach { item ->
            array.put(
                JSONObject()
                    .put("id", item.id)
                    .put("apostaId", item.apostaId)
                    .put("titulo", item.titulo)
                    .put("mensagem", item.mensagem)
                    .put("tipo", item.tipo)
                    .put("dataHora", item.dataHora)
                    .put("lida", item.lida)
            )
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a listar call right after this already sees the change.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit()
            .putString(CHAVE_ITENS, array.toString())
            .apply()
    }
}
