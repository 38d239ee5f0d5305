/*
 * Runs the review screen for one bet. It reads the bet id from the launching intent and passes the
 * Compose screen suspend callbacks that load the bet's detail, delete or duplicate an item, and
 * close the bet through the remote API. It also passes plain callbacks that open an item's edit
 * screen or the payment screen. Each network method reads the authorization from SessionManager,
 * returns early when it is blank, and turns the HTTP outcome into a result object. A counter that
 * onResume increments is handed to the screen as refreshKey.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import br.com.syvitra.api.ApostaAcaoRequest
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.api.DuplicarApostaItemRequest
import br.com.syvitra.api.ExcluirApostaItemRequest
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import org.json.JSONObject

class ConferenciaApostaActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so every callback the screen calls finds it
     * initialized.
     */
    private lateinit var sessionManager: SessionManager
    /**
     * Compose-observable state whose numeric value carries no meaning; only its change is
     * observed. It starts at 0, and the onResume that follows the first onCreate already moves it
     * to 1.
     */
    private var refreshConferencia by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        sessionManager = SessionManager(this)

        // A missing extra yields the default 0L, which the check below rejects like any negative
        // id.
        val apostaId = intent.getLongExtra("apostaId", 0L)

        // Runs before setContent so nothing is composed for an invalid id; the return is needed
        // because finish() does not stop the rest of onCreate from executing.
        if (apostaId <= 0L) {
            Toast.makeText(this, "Aposta inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                // Every lambda captures the validated apostaId, so the screen never supplies the
                // bet id itself, only item ids and items.
                ConferenciaApostaScreen(
                    nome = sessionManager.getNome(),
                    apostaId = apostaId,
                    refreshKey = refreshConferencia,
                    onCarregarDetalhe = { carregarDetalhe(apostaId) },
                    onExcluirItem = { apostaItemId -> excluirItem(apostaId, apostaItemId) },
                    onDuplicarItem = { apostaItemId -> duplicarItem(apostaId, apostaItemId) },
                    onEditarItem = { item, cabecalho -> abrirEdicaoItem(item, cabecalho) },
                    onConferir = { encerrarAposta(apostaId) },
                    onVoltar = { finish() },
                    onContinuarPagamento = { abrirPagamento(apostaId) }
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Also runs when the user comes back from an edit activity opened by abrirEdicaoItem,
        // since this activity stays on the stack; each return gives the screen a new refreshKey
        // value.
        refreshConferencia++
    }

    /**
     * Loads the bet header and its items. Success needs all four: an HTTP 2xx, a non-null body,
     * the body's sucesso flag, and a non-null aposta. The itens list is passed through unchanged.
     */
    private suspend fun carregarDetalhe(apostaId: Long): ResultadoConferenciaAposta {
        val authorization = sessionManager.getAuthorization()

        // A blank token skips the network call entirely and yields a failure result.
        if (authorization.isBlank()) {
            return ResultadoConferenciaAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.detalheAposta(
                authorization = authorization,
                apostaId = apostaId
            )

            if (response.isSuccessful) {
                val body = response.body()

                // For example, a 200 with sucesso=true but aposta=null falls to the else branch
                // and shows the server's mensagem, or the generic text when there is none.
                if (body != null && body.sucesso && body.aposta != null) {
                    ResultadoConferenciaAposta(
                        sucesso = true,
                        aposta = body.aposta,
                        itens = body.itens
                    )
                } else {
                    ResultadoConferenciaAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível carregar a aposta."
                    )
                }
            } else {
                // On a non-2xx response the error body is read as text and reduced to a message by
                // extrairMensagemErroConferencia.
                val erro = response.errorBody()?.string()

                ResultadoConferenciaAposta(
                    sucesso = false,
                    mensagem = extrairMensagemErroConferencia(erro)
                )
            }
        } catch (ex: Exception) {
            // Exceptions thrown by the call, such as connection failures, become a failure result
            // carrying the exception text instead of propagating to the screen.
            ResultadoConferenciaAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${ex.message ?: "erro desconhecido"}"
            )
        }
    }

    /**
     * Asks the server to remove one item of this bet and returns only success plus the server's
     * message; it does not reload the detail itself.
     */
    private suspend fun excluirItem(
        apostaId: Long,
        apostaItemId: Long
    ): ResultadoOperacaoConferencia {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.excluirItemAposta(
                authorization = authorization,
                request = ExcluirApostaItemRequest(
                    apostaId = apostaId,
                    apostaItemId = apostaItemId
                )
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    ResultadoOperacaoConferencia(
                        sucesso = true,
                        mensagem = body.mensagem
                    )
                } else {
                    ResultadoOperacaoConferencia(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível excluir o jogo."
                    )
                }
            } else {
                val erro = response.errorBody()?.string()

                ResultadoOperacaoConferencia(
                    sucesso = false,
                    mensagem = extrairMensagemErroConferencia(erro)
                )
            }
        } catch (ex: Exception) {
            ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Erro ao excluir o jogo: ${ex.message ?: "erro desconhecido"}"
            )
        }
    }

    /**
     * Same flow as excluirItem, differing only in the endpoint, the request type and the fallback
     * texts.
     */
    private suspend fun duplicarItem(
        apostaId: Long,
        apostaItemId: Long
    ): ResultadoOperacaoConferencia {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.duplicarItemAposta(
                authorization = authorization,
                request = DuplicarApostaItemRequest(
                    apostaId = apostaId,
                    apostaItemId = apostaItemId
                )
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    ResultadoOperacaoConferencia(
                        sucesso = true,
                        mensagem = body.mensagem
                    )
                } else {
                    ResultadoOperacaoConferencia(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível duplicar o jogo."
                    )
                }
            } else {
                val erro = response.errorBody()?.string()

                ResultadoOperacaoConferencia(
                    sucesso = false,
                    mensagem = extrairMensagemErroConferencia(erro)
                )
            }
        } catch (ex: Exception) {
            ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Erro ao duplicar o jogo: ${ex.message ?: "erro desconhecido"}"
            )
        }
    }

    private fun abrirEdicaoItem(
        item: ApostaDetalheItem,
        cabecalho: ApostaDetalheCabecalho
    ) {
        // Chooses the edit screen by ranges of tipoJogoId; for example, tipoJogoId 5 opens
        // CentenaActivity and 12 opens GrupoActivity.
        val classeDestino = when (item.tipoJogoId) {
            1, 2, 3 -> MilharActivity::class.java
            4, 5, 6 -> CentenaActivity::class.java
            7, 8, 9 -> DezenaActivity::class.java
            10, 11, 12, 13, 14 -> GrupoActivity::class.java
            else -> {
                // Any other id, such as 0 or 15, only shows a toast and returns without starting
                // an activity.
                Toast.makeText(
                    this,
                    "Edição deste tipo de jogo será adicionada na próxima etapa.",
                    Toast.LENGTH_SHORT
                ).show()

                return
            }
        }

        val intent = Intent(this, classeDestino).apply {
            // modoEdicao=true together with apostaId and apostaItemId lets the target screen know
            // which existing item it is editing.
            putExtra("modoEdicao", true)
            putExtra("apostaId", cabecalho.apostaId)
            putExtra("apostaItemId", item.apostaItemId)
            putExtra("tipoJogoId", item.tipoJogoId)

            // The draw's data comes from the bet header, not from the item, so the header must be
            // the one belonging to this item.
            putExtra("extracaoDataId", cabecalho.extracaoDataId)
            putExtra("nomeExtracao", cabecalho.nomeExtracao)
            putExtra("dataHoraExtracao", cabecalho.dataHoraExtracao)

            // orEmpty turns null numbers or casas into empty strings, so these extras are always
            // present as non-null Strings.
            putExtra("numero1", item.numero1.orEmpty())
            putExtra("numero2", item.numero2.orEmpty())
            putExtra("numero3", item.numero3.orEmpty())
            putExtra("casas", item.casas.orEmpty())

            putExtra("premioDo", item.premioDo)
            putExtra("premioAo", item.premioAo)

            putExtra("valorAposta", item.valorAposta)
            putExtra("valorTotal", item.valorTotal)
            putExtra("dividirValor", item.dividirValor)
        }

        // This activity is not finished here, so returning from the edit screen triggers onResume
        // and a new refreshKey.
        startActivity(intent)
    }

    /**
     * Wired to onConferir. It closes the bet on the server and reports the outcome; it does not
     * navigate, even on success.
     */
    private suspend fun encerrarAposta(
        apostaId: Long
    ): ResultadoOperacaoConferencia {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.encerrarAposta(
                authorization = authorization,
                request = ApostaAcaoRequest(apostaId = apostaId)
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    ResultadoOperacaoConferencia(
                        sucesso = true,
                        mensagem = body.mensagem
                    )
                } else {
                    ResultadoOperacaoConferencia(
                        sucesso = false,
                        mensagem = body?.mensagem
                            ?: "Não foi possível encerrar a aposta."
                    )
                }
            } else {
                val erro = response.errorBody()?.string()

                ResultadoOperacaoConferencia(
                    sucesso = false,
                    mensagem = extrairMensagemErroConferencia(erro)
                )
            }
        } catch (ex: Exception) {
            // This message speaks of confirming, while the fallback above speaks of closing; both
            // belong to the same operation.
            ResultadoOperacaoConferencia(
                sucesso = false,
                mensagem = "Erro ao confirmar a aposta: ${ex.message ?: "erro desconhecido"}"
            )
        }
    }

    /**
     * Turns a raw error body into text for the user. A null or blank body gives the generic
     * message.
     */
    private fun extrairMensagemErroConferencia(erroBruto: String?): String {
        if (erroBruto.isNullOrBlank()) return "Não foi possível realizar a operação."

        return try {
            val json = JSONObject(erroBruto)
            // For example, {"mensagem":"Saldo insuficiente"} gives "Saldo insuficiente", while
            // {"erro":"x"} lacks the key and returns the whole raw string.
            json.optString("mensagem", erroBruto)
        } catch (_: Exception) {
            // Bodies that are not a JSON object, such as HTML or a JSON array, make the
            // constructor throw and are returned verbatim.
            erroBruto
        }
    }

    private fun abrirPagamento(apostaId: Long) {
        val intent = Intent(this, PagamentoActivity::class.java).apply {
            putExtra("apostaId", apostaId)
        }

        startActivity(intent)
        // Finishing after starting payment removes this screen from the back stack, so leaving the
        // payment screen does not return here.
        finish()
    }
}
