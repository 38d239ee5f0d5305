package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import br.com.syvitra.api.ApostaRequest
import br.com.syvitra.api.EditarApostaItemRequest
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import org.json.JSONObject

/**
 * Screen for entering a dezena bet, or for editing one existing item when started with
 * "modoEdicao". Network work runs in suspend callbacks that return result objects to the screen
 * instead of throwing.
 */
class DezenaActivity : ComponentActivity() {

    /**
     * Id of the open bet that new items are added to; 0 means none is known yet. It is sent with
     * every new item, so later items join the same bet. Editing never changes it.
     */
    private var apostaIdAtual: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val nome = SessionManager(this).nome
        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao") ?: ""
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao") ?: ""

        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaIdEdicao = intent.getLongExtra("apostaId", 0L)
        val apostaItemIdEdicao = intent.getLongExtra("apostaItemId", 0L)

        // The default 7 matches the id that "NORMAL" maps to below.
        val tipoJogoIdEdicao = intent.getIntExtra("tipoJogoId", 7)
        val numero1Edicao = intent.getStringExtra("numero1") ?: ""
        val numero2Edicao = intent.getStringExtra("numero2") ?: ""
        val numero3Edicao = intent.getStringExtra("numero3") ?: ""
        val premioDoEdicao = intent.getIntExtra("premioDo", 1)
        val premioAoEdicao = intent.getIntExtra("premioAo", 10)
        val valorApostaEdicao = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotalEdicao = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorEdicao = intent.getBooleanExtra("dividirValor", false)

        // Checked before setContent so the screen never renders or calls the server with a missing
        // id, since a missing extra reads as 0.
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                DezenaScreen(
                    nome = nome,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdEdicao = tipoJogoIdEdicao,
                    numero1Edicao = numero1Edicao,
                    numero2Edicao = numero2Edicao,
                    numero3Edicao = numero3Edicao,
                    premioDoEdicao = premioDoEdicao,
                    premioAoEdicao = premioAoEdicao,
                    valorApostaEdicao = valorApostaEdicao,
                    valorTotalEdicao = valorTotalEdicao,
                    dividirValorEdicao = dividirValorEdicao,
                    onVoltarResumo = {
                        finish()
                    },
                    onVoltarNovaAposta = {
                        finish()
                    },
                    onFinalizarAposta = { apostaId ->
                        if (apostaId > 0L) {
                            // Only a positive id opens the review screen; otherwise this screen
                            // stays open.
                            val intent = Intent(this, ConferenciaApostaActivity::class.java)
                            intent.putExtra("apostaId", apostaId)
                            startActivity(intent)
                        }
                    },
                    onCarregarApostaEmCurso = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onGravar = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, dividirValor ->
                        gravarDezena(
                            extracaoDataId = extracaoDataId,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
                            tipoSelecionado = tipoSelecionado,
                            dividirValor = dividirValor
                        )
                    },
                    onEditarItem = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, dividirValor ->
                        editarDezena(
                            apostaId = apostaIdEdicao,
                            apostaItemId = apostaItemIdEdicao,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
                            tipoSelecionado = tipoSelecionado,
                            dividirValor = dividirValor
                        )
                    }
                )
            }
        }
    }

    /**
     * Never throws: a missing session, HTTP error, null body or exception all yield a default
     * ApostaEmCurso.
     */
    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {
        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {
            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            if (!response.isSuccessful) {
                ApostaEmCurso()
            } else {
                // A null body returns early without clearing apostaIdAtual. Only an explicit "no
                // open bet" reply resets it.
                val body = response.body() ?: return ApostaEmCurso()

                if (!body.sucesso || !body.existe) {
                    apostaIdAtual = 0L
                    ApostaEmCurso()
                } else {
                    // A missing apostaId becomes 0, so the next item is sent with apostaId 0.
                    apostaIdAtual = body.apostaId ?: 0L

                    ApostaEmCurso(
                        apostaEmCurso = true,
                        apostaId = apostaIdAtual,
                        valorTotal = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )
                }
            }
        } catch (_: Exception) {
            // apostaIdAtual keeps whatever value it had before the call.
            ApostaEmCurso()
        }
    }

    private suspend fun gravarDezena(
        extracaoDataId: Long,
        numero1: String,
        numero2: String,
        numero3: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoSelecionado: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {
        // Keep this mapping identical to the one in editarDezena. 0 marks an unknown type and is
        // rejected just below.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 7
            "DUQUE" -> 8
            "TERNO" -> 9
            else -> 0
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Tipo de jogo inválido."
            )
        }

        val numero1Normalizado = normalizarDezena(numero1)

        // Blank second and third numbers are sent as null rather than normalized. The first number
        // is always normalized.
        val numero2Normalizado = if (numero2.isBlank()) {
            null
        } else {
            normalizarDezena(numero2)
        }

        val numero3Normalizado = if (numero3.isBlank()) {
            null
        } else {
            normalizarDezena(numero3)
        }

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = ApostaRequest(
                    apostaId = apostaIdAtual,
                    extracaoDataId = extracaoDataId,
                    tipoJogoId = tipoJogoId,
                    numero1 = numero1Normalizado,
                    numero2 = numero2Normalizado,
                    numero3 = numero3Normalizado,
                    numero4 = null,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valor = valor,
                    dividirValor = dividirValor
                )
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body == null || !body.sucesso) {
                    ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                } else {
                    val apostaIdRetornado = body.apostaId ?: 0L

                    // Only a positive id replaces the current one, so a reply without an id keeps
                    // new items on the same bet.
                    if (apostaIdRetornado > 0L) {
                        apostaIdAtual = apostaIdRetornado
                    }

                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = apostaIdRetornado,
                        valorItemAtualizado = body.valorItem ?: 0.0,
                        valorTotalAposta = body.valorAposta ?: 0.0
                    )
                }
            } else {
                // The error body is read once. A JSON object's "mensagem" is used if present,
                // otherwise the raw text. An empty body falls back to the HTTP code and reason,
                // e.g. "HTTP 400 - Bad Request".
                val errorBody = response.errorBody()?.string()?.trim().orEmpty()

                val mensagemErro = if (errorBody.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        // Non-object text such as plain text or a JSON array throws here and is
                        // shown as is.
                        JSONObject(errorBody).optString("mensagem", errorBody)
                    } catch (_: Exception) {
                        errorBody
                    }
                }

                ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = mensagemErro
                )
            }
        } catch (e: Exception) {
            // Falls back to the exception class name when the exception has no message.
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    private suspend fun editarDezena(
        apostaId: Long,
        apostaItemId: Long,
        numero1: String,
        numero2: String,
        numero3: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoSelecionado: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 7
            "DUQUE" -> 8
            "TERNO" -> 9
            else -> 0
        }

        // The item ids come from the intent extras and default to 0. They are checked here only,
        // because new bets never use them.
        if (apostaId <= 0L || apostaItemId <= 0L) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Dados da edição inválidos."
            )
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Tipo de jogo inválido."
            )
        }

        val numero1Normalizado = normalizarDezena(numero1)

        val numero2Normalizado = if (numero2.isBlank()) {
            null
        } else {
            normalizarDezena(numero2)
        }

        val numero3Normalizado = if (numero3.isBlank()) {
            null
        } else {
            normalizarDezena(numero3)
        }

        // Prize positions are inclusive: premioDo 1 to premioAo 5 gives 5.
        val quantidadeDezenasNoPremio = premioAo - premioDo + 1
        // When splitting, the value entered is the item total. Otherwise it is per prize: 2.0 over
        // 5 prizes gives 10.0. The request carries both the entered value and this total.
        val valorTotalRecalculado = if (dividirValor) {
            valor
        } else {
            valor * quantidadeDezenasNoPremio
        }

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.editarItemAposta(
                authorization = authorization,
                request = EditarApostaItemRequest(
                    apostaId = apostaId,
                    apostaItemId = apostaItemId,
                    tipoJogoId = tipoJogoId,
                    numero1 = numero1Normalizado,
                    numero2 = numero2Normalizado,
                    numero3 = numero3Normalizado,
                    numero4 = null,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorPorPremio = valor,
                    valor = valorTotalRecalculado,
                    dividirValor = dividirValor
                )
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body == null || !body.sucesso) {
                    ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                } else {
                    // The item value shown is this local total, not one read back from the server.
                    // The bet id falls back to the one being edited.
                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItemAtualizado = valorTotalRecalculado,
                        valorTotalAposta = body.valor ?: 0.0
                    )
                }
            } else {
                val errorBody = response.errorBody()?.string()?.trim().orEmpty()

                val mensagemErro = if (errorBody.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(errorBody).optString("mensagem", errorBody)
                    } catch (_: Exception) {
                        errorBody
                    }
                }

                ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = mensagemErro
                )
            }
        } catch (e: Exception) {
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }
}
