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

class CentenaActivity : ComponentActivity() {

    /**
     * Id of the open bet this screen adds to. 0 means none is known, and it is sent as is in
     * ApostaRequest. It is set by carregarApostaEmCurso and by a successful gravarCentena.
     */
    private var apostaIdAtual: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeUsuario = sessionManager.getNome()

        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao").orEmpty()
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao").orEmpty()

        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaId = intent.getLongExtra("apostaId", 0L)
        val apostaItemId = intent.getLongExtra("apostaItemId", 0L)
        val tipoJogoId = intent.getIntExtra("tipoJogoId", 4)
        // The number arrives under the key "numero1", the same name the request field uses.
        val numero = intent.getStringExtra("numero1").orEmpty()
        val casas = intent.getStringExtra("casas").orEmpty()
        val premioDo = intent.getIntExtra("premioDo", 1)
        val premioAo = intent.getIntExtra("premioAo", 10)
        val valorAposta = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotal = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValor = intent.getBooleanExtra("dividirValor", false)

        // Checked before setContent, so a missing extracaoDataId (default 0) never shows the
        // screen. The return stops onCreate after finish().
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                CentenaScreen(
                    nomeUsuario = nomeUsuario,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdInicial = tipoJogoId,
                    numeroInicial = numero,
                    casasInicial = casas,
                    doInicial = premioDo,
                    aoInicial = premioAo,
                    valorApostaInicial = valorAposta,
                    valorTotalInicial = valorTotal,
                    dividirValorInicial = dividirValor,
                    onVoltarClick = { finish() },
                    onVoltarPainelClick = { finish() },
                    onConferirClick = { idAposta ->
                        if (idAposta > 0L) {
                            // Only a positive id opens the conference screen; otherwise the click
                            // does nothing.
                            val it = android.content.Intent(this, ConferenciaApostaActivity::class.java)
                            it.putExtra("apostaId", idAposta)
                            startActivity(it)
                        }
                    },
                    onCarregarApostaEmCursoSolicitado = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onGravarSolicitado = { numeroDigitado, casasDigitadas, valorDigitado, premioDo, premioAo, tipoSelecionado, dividirValor ->
                        gravarCentena(
                            extracaoDataId = extracaoDataId,
                            numero = numeroDigitado,
                            casas = casasDigitadas,
                            valor = valorDigitado,
                            doPremio = premioDo,
                            aoPremio = premioAo,
                            tipoSelecionado = tipoSelecionado,
                            dividirValor = dividirValor
                        )
                    },
                    onEditarSolicitado = { numeroDigitado, casasDigitadas, valorDigitado, premioDo, premioAo, tipoSelecionado, dividirValor ->
                        editarCentena(
                            apostaId = apostaId,
                            apostaItemId = apostaItemId,
                            numero = numeroDigitado,
                            casas = casasDigitadas,
                            valor = valorDigitado,
                            doPremio = premioDo,
                            aoPremio = premioAo,
                            tipoSelecionado = tipoSelecionado,
                            dividirValor = dividirValor
                        )
                    }
                )
            }
        }
    }

    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {
        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // With no stored authorization the server is not called and apostaIdAtual is left
        // unchanged.
        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {
            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            if (!response.isSuccessful) {
                return ApostaEmCurso()
            }

            val body = response.body() ?: return ApostaEmCurso()

            if (!body.sucesso || !body.existe) {
                // Reset only when the server answers that no open bet exists. A blank session, an
                // HTTP error, a null body or an exception all return early and keep the previous
                // id.
                apostaIdAtual = 0L
                return ApostaEmCurso()
            }

            // An open bet reported without an id is stored as 0, so the next gravarCentena sends 0
            // like a new bet.
            apostaIdAtual = body.apostaId ?: 0L

            ApostaEmCurso(
                existe = true,
                apostaId = apostaIdAtual,
                valor = body.valor ?: 0.0,
                quantidadeItens = body.quantidadeItens ?: 0
            )
        } catch (e: Exception) {
            // Any failure is reported to the screen as "no open bet".
            ApostaEmCurso()
        }
    }

    private suspend fun gravarCentena(
        extracaoDataId: Long,
        numero: String,
        casas: String,
        valor: Double,
        doPremio: Int,
        aoPremio: Int,
        tipoSelecionado: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {
        // The labels and ids must match editarCentena's mapping. The default tipoJogoId of 4 in
        // onCreate is the id for "NORMAL".
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 4
            "INVERTIDA" -> 5
            "CASA" -> 6
            else -> 0
        }

        // An unknown label stops here, before the session is read or any request is sent.
        if (tipoJogoId == 0) {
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

        return try {
            val request = ApostaRequest(
                apostaId = apostaIdAtual,
                extracaoDataId = extracaoDataId,
                tipoJogoId = tipoJogoId,
                numero1 = numero,
                numero2 = null,
                numero3 = null,
                casas = casas.ifBlank { null },
                doPremio = doPremio,
                aoPremio = aoPremio,
                valor = valor,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = request
            )

            if (!response.isSuccessful) {
                // The error body is read once. Its "mensagem" field is used when it parses as a
                // JSON object, and the raw text otherwise. When it is empty, the HTTP code and
                // reason are used.
                val errorJson = response.errorBody()?.string()?.trim().orEmpty()

                val mensagemErro = if (errorJson.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(errorJson).optString("mensagem", errorJson)
                    } catch (_: Exception) {
                        errorJson
                    }
                }

                return ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = mensagemErro
                )
            }

            val body = response.body()

            if (body == null || !body.sucesso) {
                return ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                )
            }

            // Only a positive returned id replaces the stored one, so a reply without an id keeps
            // later items on the same bet.
            body.apostaId?.takeIf { it > 0L }?.let {
                apostaIdAtual = it
            }

            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = body.mensagem,
                apostaId = body.apostaId ?: 0L,
                valorItem = body.valorItem ?: 0.0,
                valorAposta = body.valorAposta ?: 0.0
            )

        } catch (e: Exception) {
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    private suspend fun editarCentena(
        apostaId: Long,
        apostaItemId: Long,
        numero: String,
        casas: String,
        valor: Double,
        doPremio: Int,
        aoPremio: Int,
        tipoSelecionado: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 4
            "INVERTIDA" -> 5
            "CASA" -> 6
            else -> 0
        }

        // Editing needs both ids from the launching intent. The default 0 fails this check, so
        // edit mode without them never reaches the server.
        if (apostaId <= 0L || apostaItemId <= 0L) {
            return ResultadoGravacaoAposta(false, "Dados da edição inválidos.")
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        // Number of prizes covered, both ends included. For do=1 and ao=5 that gives 5. With valor
        // 2.0 the total is 10.0, or 2.0 when dividirValor spreads the amount over the prizes.
        val quantidade = (aoPremio - doPremio + 1)
        val valorTotal = if (dividirValor) valor else valor * quantidade

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(false, "Sessão inválida.")
        }

        return try {
            val request = EditarApostaItemRequest(
                apostaId = apostaId,
                apostaItemId = apostaItemId,
                tipoJogoId = tipoJogoId,
                numero1 = numero,
                numero2 = null,
                numero3 = null,
                casas = casas.ifBlank { null },
                doPremio = doPremio,
                aoPremio = aoPremio,
                valor = valor,
                valorTotal = valorTotal,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.editarItemAposta(
                authorization = authorization,
                request = request
            )

            if (!response.isSuccessful) {
                val errorJson = response.errorBody()?.string()?.trim().orEmpty()

                val mensagemErro = if (errorJson.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(errorJson).optString("mensagem", errorJson)
                    } catch (_: Exception) {
                        errorJson
                    }
                }

                return ResultadoGravacaoAposta(false, mensagemErro)
            }

            val body = response.body()

            if (body == null || !body.sucesso) {
                return ResultadoGravacaoAposta(
                    sucesso = false,
                    mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                )
            }

            // valorItem is the total computed here, not read from the reply. apostaId falls back
            // to the edited bet's id when the reply has none.
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = body.mensagem,
                apostaId = body.apostaId ?: apostaId,
                valorItem = valorTotal,
                valorAposta = body.valor ?: 0.0
            )

        } catch (e: Exception) {
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }
}
