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
 * Screen for entering a milhar bet on one extraction, either as a new item or as an edit of an
 * existing item. Every call to the server returns a result object instead of throwing.
 */
class MilharActivity : ComponentActivity() {

    /**
     * Id of the open bet that new items are added to. 0 means there is no open bet, so the next
     * create starts a new one.
     */
    private var apostaIdAtual: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeUsuario = sessionManager.getNome()

        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao") ?: ""
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao") ?: ""

        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaIdEdicao = intent.getLongExtra("apostaId", 0L)
        val apostaItemIdEdicao = intent.getLongExtra("apostaItemId", 0L)
        // Defaults for a new bet are game type 1 and prizes 1 to 10, with an amount of 0.
        val tipoJogoIdInicial = intent.getIntExtra("tipoJogoId", 1)
        val numero1Inicial = intent.getStringExtra("numero1") ?: ""
        val casasIniciais = intent.getStringExtra("casas") ?: ""

        val premioDoInicial = intent.getIntExtra("premioDo", 1)
        val premioAoInicial = intent.getIntExtra("premioAo", 10)
        val valorApostaInicial = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotalInicial = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorInicial = intent.getBooleanExtra("dividirValor", false)

        // A missing extra reads as 0. The activity closes before any content is set.
        if (extracaoDataId <= 0) {
            Toast.makeText(
                this,
                "Extração inválida.",
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                MilharScreen(
                    nomeUsuario = nomeUsuario,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoInicial = tipoJogoIdInicial,
                    numero1Inicial = numero1Inicial,
                    casasIniciais = casasIniciais,
                    premioDoInicial = premioDoInicial,
                    premioAoInicial = premioAoInicial,
                    valorApostaInicial = valorApostaInicial,
                    valorTotalInicial = valorTotalInicial,
                    dividirValorInicial = dividirValorInicial,
                    onVoltar = { finish() },
                    onIrHome = { finish() },
                    onImprimir = { apostaId ->
                        if (apostaId > 0) {
                            val intent = Intent(
                                this,
                                ConferenciaApostaActivity::class.java
                            )

                            intent.putExtra(
                                "apostaId",
                                apostaId
                            )

                            startActivity(intent)
                        }
                    },
                    carregarApostaEmCurso = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onSalvarAposta = { numero1, casas, valor, premioDo, premioAo, tipoJogo, dividir ->
                        gravarMilhar(
                            extracaoDataId = extracaoDataId,
                            numero1 = numero1,
                            casas = casas,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
                            tipoJogo = tipoJogo,
                            dividirValor = dividir
                        )
                    },
                    onEditarAposta = { numero1, casas, valor, premioDo, premioAo, tipoJogo, dividir ->
                        editarMilhar(
                            apostaId = apostaIdEdicao,
                            apostaItemId = apostaItemIdEdicao,
                            numero1 = numero1,
                            casas = casas,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
                            tipoJogo = tipoJogo,
                            dividirValor = dividir
                        )
                    }
                )
            }
        }
    }

    /**
     * Gives an empty ApostaEmCurso when there is no session, on an HTTP error, on a null body, or
     * on any exception. The screen then treats this as no open bet.
     */
    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // No authorization header is available, so no request is made.
        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {

            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            if (response.isSuccessful.not()) {
                ApostaEmCurso()
            } else {

                val body = response.body()

                if (body == null) {
                    ApostaEmCurso()
                } else if (body.sucesso && body.existe) {

                    // Remember the open bet so that the next gravarMilhar sends its id and the
                    // item joins that bet.
                    apostaIdAtual = body.apostaId ?: 0

                    ApostaEmCurso(
                        aberta = true,
                        apostaId = body.apostaId ?: 0,
                        valorTotal = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )

                } else {
                    // No open bet on the server, so reset to 0 and the next save creates a new
                    // bet.
                    apostaIdAtual = 0
                    ApostaEmCurso()
                }
            }

        } catch (_: Exception) {
            ApostaEmCurso()
        }
    }

    private suspend fun gravarMilhar(
        extracaoDataId: Long,
        numero1: String,
        casas: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoJogo: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {

        // Maps the screen's game type names to API ids. Any other name maps to 0 and is rejected
        // before a request is sent.
        val tipoJogoIdApi = when (tipoJogo) {
            "NORMAL" -> 1
            "INVERTIDA" -> 2
            "CASA" -> 3
            else -> 0
        }

        // Returns before any request, so an unknown type never reaches the server.
        if (tipoJogoIdApi == 0) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Tipo de jogo inválido."
            )
        }

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        try {

            // A blank casas is sent as null. numero2 and numero3 are always null for a milhar.
            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                body = ApostaRequest(
                    apostaId = apostaIdAtual,
                    extracaoDataId = extracaoDataId,
                    tipoJogoId = tipoJogoIdApi,
                    numero1 = numero1,
                    numero2 = null,
                    numero3 = null,
                    casas = casas.ifBlank { null },
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valor = valor,
                    dividirValor = dividirValor
                )
            )

            if (response.isSuccessful) {

                val body = response.body()

                if (body != null && body.sucesso) {

                    val idRetornado = body.apostaId ?: 0

                    // Overwrite only with a positive id, so a success reply without apostaId keeps
                    // the bet already in use.
                    if (idRetornado > 0) {
                        apostaIdAtual = idRetornado
                    }

                    return ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = idRetornado,
                        valorItem = body.valorItem ?: 0.0,
                        valorApostaAtual = body.valorAposta ?: 0.0
                    )

                } else {

                    return ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                }

            } else {

                // The error body is read once and trimmed. If it is missing or empty, the HTTP
                // code and status text are used instead.
                val erro = response.errorBody()
                    ?.string()
                    ?.trim()
                    .orEmpty()

                val mensagem = if (erro.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        // A JSON error shows its "mensagem" field. If that key is absent, the
                        // whole body is shown.
                        JSONObject(erro)
                            .optString(
                                "mensagem",
                                erro
                            )
                    } catch (_: Exception) {
                        // The body is not JSON, so the raw text is shown as is.
                        erro
                    }
                }

                return ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = mensagem
                )
            }

        } catch (e: Exception) {

            // Some exceptions have no message, so the class name is shown instead.
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    private suspend fun editarMilhar(
        apostaId: Long,
        apostaItemId: Long,
        numero1: String,
        casas: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoJogo: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {

        // Both ids come from intent extras that default to 0. Without them an edit has no item to
        // target.
        if (apostaId <= 0 || apostaItemId <= 0) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Dados da edição inválidos."
            )
        }

        val tipoJogoIdApi = when (tipoJogo) {
            "NORMAL" -> 1
            "INVERTIDA" -> 2
            "CASA" -> 3
            else -> 0
        }

        if (tipoJogoIdApi == 0) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Tipo de jogo inválido."
            )
        }

        // Count of prizes in the inclusive range. For example, premioDo 1 and premioAo 5 give 5.
        val quantidadePremios = premioAo - premioDo + 1

        // Sem divisão, o valor vale para cada prêmio do intervalo
        val valorTotal = if (dividirValor) {
            // With division, the amount entered is the whole total and is spread over the range.
            // For example, 2.0 over prizes 1 to 5 stays 2.0.
            valor
        } else {
            // Without division, 2.0 over prizes 1 to 5 gives a total of 10.0.
            valor * quantidadePremios
        }

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        try {

            val response = RetrofitClient.api.editarItemAposta(
                authorization = authorization,
                body = EditarApostaItemRequest(
                    apostaId = apostaId,
                    apostaItemId = apostaItemId,
                    tipoJogoId = tipoJogoIdApi,
                    numero1 = numero1,
                    numero2 = null,
                    numero3 = null,
                    casas = casas.ifBlank { null },
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorAposta = valor,
                    valorTotal = valorTotal,
                    dividirValor = dividirValor
                )
            )

            if (response.isSuccessful) {

                val body = response.body()

                if (body != null && body.sucesso) {

                    // The item value is the total worked out here, not a server field. If the
                    // reply has no apostaId, the id being edited is kept.
                    return ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItem = valorTotal,
                        valorApostaAtual = body.valor ?: 0.0
                    )

                } else {

                    return ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                }

            } else {

                val erro = response.errorBody()
                    ?.string()
                    ?.trim()
                    .orEmpty()

                val mensagem = if (erro.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(erro)
                            .optString(
                                "mensagem",
                                erro
                            )
                    } catch (_: Exception) {
                        erro
                    }
                }

                return ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = mensagem
                )
            }

        } catch (e: Exception) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }
}
