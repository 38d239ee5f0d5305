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

class GrupoActivity : ComponentActivity() {

    /**
     * Id of the open bet that new items join. It is sent as apostaId in every ApostaRequest, and 0
     * means none is open yet. Set by carregarApostaEmCurso and by a successful gravarGrupo.
     */
    private var apostaIdAtual: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeSalvo = sessionManager.getNome()

        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao").orEmpty()
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao").orEmpty()
        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaId = intent.getLongExtra("apostaId", 0L)
        val apostaItemId = intent.getLongExtra("apostaItemId", 0L)
        // Defaults used when the caller omits extras: type 10 (NORMAL in the mapping below) and
        // prize range 1 to 10.
        val tipoJogoId = intent.getIntExtra("tipoJogoId", 10)
        val numero1Inicial = intent.getStringExtra("numero1").orEmpty()
        val numero2Inicial = intent.getStringExtra("numero2").orEmpty()
        val numero3Inicial = intent.getStringExtra("numero3").orEmpty()
        val premioDoInicial = intent.getIntExtra("premioDo", 1)
        val premioAoInicial = intent.getIntExtra("premioAo", 10)
        val valorApostaInicial = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotalInicial = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorInicial = intent.getBooleanExtra("dividirValor", false)

        // Without a valid extraction nothing can be loaded or saved. The early return keeps
        // setContent from running after finish().
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                GrupoScreen(
                    nome = nomeSalvo,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoInicial = tipoJogoId,
                    numero1Inicial = numero1Inicial,
                    numero2Inicial = numero2Inicial,
                    numero3Inicial = numero3Inicial,
                    premioDoInicial = premioDoInicial,
                    premioAoInicial = premioAoInicial,
                    valorApostaInicial = valorApostaInicial,
                    valorTotalInicial = valorTotalInicial,
                    dividirValorInicial = dividirValorInicial,
                    onVoltar = { finish() },
                    onFechar = { finish() },
                    onAbrirConferencia = { apostaId ->
                        if (apostaId > 0L) {
                            // apostaId here is the lambda's own parameter, not the intent extra.
                            // Ids of 0 or below open nothing.
                            val intent = Intent(this@GrupoActivity, ConferenciaApostaActivity::class.java)
                            intent.putExtra("apostaId", apostaId)
                            startActivity(intent)
                        }
                    },
                    carregarApostaEmCurso = { carregarApostaEmCurso(extracaoDataId) },
                    onGravarGrupo = { numero1, numero2, numero3, valor, centena, dezena, tipoSelecionado, faixaTerno, dividirValor ->
                        gravarGrupo(
                            extracaoDataId = extracaoDataId,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = centena,
                            premioAo = dezena,
                            tipoSelecionado = tipoSelecionado,
                            faixaTerno = faixaTerno,
                            dividirValor = dividirValor
                        )
                    },
                    onEditarGrupo = { numero1, numero2, numero3, valor, centena, dezena, tipoSelecionado, faixaTerno, dividirValor ->
                        editarGrupo(
                            apostaId = apostaId,
                            apostaItemId = apostaItemId,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = centena,
                            premioAo = dezena,
                            tipoSelecionado = tipoSelecionado,
                            faixaTerno = faixaTerno,
                            dividirValor = dividirValor
                        )
                    }
                )
            }
        }
    }

    /**
     * Never throws. A blank session, an HTTP error, a missing body or any exception all yield an
     * empty ApostaEmCurso. Only a successful reply changes apostaIdAtual.
     */
    private suspend fun carregarApostaEmCurso(extracaoDataId: Long): ApostaEmCurso {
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
                val body = response.body() ?: return ApostaEmCurso()

                // The server says no bet is open, so this resets apostaIdAtual to 0. The next
                // gravarGrupo then asks for a new bet instead of adding to a stale one.
                if (!body.sucesso || !body.existe) {
                    apostaIdAtual = 0L
                    ApostaEmCurso()
                } else {
                    val idAposta = body.apostaId ?: 0L
                    apostaIdAtual = idAposta
                    ApostaEmCurso(
                        existe = true,
                        apostaId = idAposta,
                        valorTotal = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )
                }
            }
        } catch (_: Exception) {
            ApostaEmCurso()
        }
    }

    private suspend fun gravarGrupo(
        extracaoDataId: Long,
        numero1: String,
        numero2: String,
        numero3: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoSelecionado: String,
        faixaTerno: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {

        // Maps the screen's type and terno range to a tipoJogoId, with 0 for any unknown value.
        // editarGrupo repeats this mapping, so both must change together.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 10
            "COMBINADO" -> 14
            "TERNO" -> when (faixaTerno) {
                "1_5" -> 11
                "6_10" -> 12
                "1_10" -> 13
                else -> 0
            }
            else -> 0
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        val numero1Normalizado = normalizarGrupo(numero1)
        // numero1 is always normalized, even when blank. Blank second and third numbers go to the
        // server as null.
        val numero2Normalizado = if (numero2.isBlank()) null else normalizarGrupo(numero2)
        val numero3Normalizado = if (numero3.isBlank()) null else normalizarGrupo(numero3)

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(false, "Sessão inválida.")
        }

        return try {
            val request = ApostaRequest(
                apostaId = apostaIdAtual,
                extracaoDataId = extracaoDataId,
                tipoJogoId = tipoJogoId,
                numero1 = numero1Normalizado,
                numero2 = numero2Normalizado,
                numero3 = numero3Normalizado,
                numero4 = null,
                centena = premioDo,
                dezena = premioAo,
                valor = valor,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = request
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body == null || !body.sucesso) {
                    return ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                }

                // A missing or non-positive id leaves the current apostaIdAtual as it is, so later
                // items still join the same bet.
                val idAposta = body.apostaId ?: 0L
                if (idAposta > 0L) {
                    apostaIdAtual = idAposta
                }

                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = body.mensagem,
                    apostaId = idAposta,
                    valorItem = body.valorItem ?: 0.0,
                    valorAposta = body.valorAposta ?: 0.0
                )
            } else {
                // An error body can be read only once. A JSON "mensagem" field is preferred, then
                // the raw text, then the HTTP code and status message.
                val erroRaw = response.errorBody()?.string()?.trim().orEmpty()
                val erroFormatado = if (erroRaw.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(erroRaw).optString("mensagem", erroRaw)
                    } catch (_: Exception) {
                        erroRaw
                    }
                }

                ResultadoGravacaoAposta(false, erroFormatado)
            }
        } catch (e: Exception) {
            // Network failures and errors while reading the error body both end up here. They are
            // reported as a failed result instead of being thrown to the screen.
            ResultadoGravacaoAposta(false, "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    private suspend fun editarGrupo(
        apostaId: Long,
        apostaItemId: Long,
        numero1: String,
        numero2: String,
        numero3: String,
        valor: Double,
        premioDo: Int,
        premioAo: Int,
        tipoSelecionado: String,
        faixaTerno: String,
        dividirValor: Boolean
    ): ResultadoGravacaoAposta {

        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 10
            "COMBINADO" -> 14
            "TERNO" -> when (faixaTerno) {
                "1_5" -> 11
                "6_10" -> 12
                "1_10" -> 13
                else -> 0
            }
            else -> 0
        }

        // The edit ids are checked before the game type, so a bad edit reports "Dados da edição
        // inválidos." even when the type is also invalid.
        if (apostaId <= 0L || apostaItemId <= 0L) {
            return ResultadoGravacaoAposta(false, "Dados da edição inválidos.")
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        val numero1Normalizado = normalizarGrupo(numero1)
        val numero2Normalizado = if (numero2.isBlank()) null else normalizarGrupo(numero2)
        val numero3Normalizado = if (numero3.isBlank()) null else normalizarGrupo(numero3)
        // The prize range is inclusive. With premioDo 1, premioAo 5 and valor 2.0, grupos is 5 and
        // valorTotal is 10.0. With dividirValor the 2.0 is spread over the range, so the total
        // stays 2.0.
        val grupos = premioAo - premioDo + 1
        val valorTotal = if (dividirValor) valor else valor * grupos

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
                numero1 = numero1Normalizado,
                numero2 = numero2Normalizado,
                numero3 = numero3Normalizado,
                numero4 = null,
                centena = premioDo,
                dezena = premioAo,
                valor = valor,
                valorTotal = valorTotal,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.editarItemAposta(
                authorization = authorization,
                request = request
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body == null || !body.sucesso) {
                    ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                } else {
                    // valorItem is the locally computed valorTotal, not a server value. A missing
                    // apostaId in the reply falls back to the id being edited.
                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItem = valorTotal,
                        valorAposta = body.valor ?: 0.0
                    )
                }
            } else {
                val erroRaw = response.errorBody()?.string()?.trim().orEmpty()
                val erroFormatado = if (erroRaw.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        JSONObject(erroRaw).optString("mensagem", erroRaw)
                    } catch (_: Exception) {
                        erroRaw
                    }
                }

                ResultadoGravacaoAposta(false, erroFormatado)
            }
        } catch (e: Exception) {
            ResultadoGravacaoAposta(false, "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}")
        }
    }
}
