/*
 * Shows a form for entering a group bet of type Normal, Terno or Combinado on one extraction, and
 * either adds it to the open poule or edits one existing item. GrupoActivity reads the extraction
 * and any item being edited from its Intent, builds GrupoScreen, and hands it suspend callbacks
 * that call the server through RetrofitClient using the SessionManager authorization. GrupoScreen
 * first loads the open poule, keeps every form field in MutableState, and revalidates the fields
 * on each recomposition. On save it launches gravarApostaGrupo with those states, so results are
 * written back into the screen. The field apostaIdAtual links the calls: the load sets it, a
 * successful add that returns an id updates it, and the next add sends it.
 */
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
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.JoinInner
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.components.BichoManiaApostaExtracaoCard
import br.com.syvitra.ui.components.BichoManiaApostaValoresSection
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaPouleFooter
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTipoApostaCard
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * Hosts GrupoScreen and owns the network side of it: loading the open bet, adding a new item, and
 * editing an existing item. Each callback builds its own SessionManager to read the authorization.
 */
class GrupoActivity : ComponentActivity() {

    /**
     * Id of the open bet, sent as apostaId on every add. It starts at 0 and is a plain field that
     * is not saved to the Bundle, so a recreated activity starts at 0 again until the first load
     * in GrupoScreen sets it.
     */
    private var apostaIdAtual: Long = 0L

    /**
     * Reads all extras once, then wires them into GrupoScreen through lambdas. The edit extras are
     * captured here, so editarGrupo always targets the item the activity was opened for.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeSalvo = sessionManager.getNome()

        // Defaults for missing extras: tipoJogoId 10 (shown as Normal), prize range 1 to 10, and
        // zero for ids and values. An add with no extracaoDataId is stopped just below.
        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao").orEmpty()
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao").orEmpty()
        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaId = intent.getLongExtra("apostaId", 0L)
        val apostaItemId = intent.getLongExtra("apostaItemId", 0L)
        val tipoJogoId = intent.getIntExtra("tipoJogoId", 10)
        val numero1Inicial = intent.getStringExtra("numero1").orEmpty()
        val numero2Inicial = intent.getStringExtra("numero2").orEmpty()
        val numero3Inicial = intent.getStringExtra("numero3").orEmpty()
        val premioDoInicial = intent.getIntExtra("premioDo", 1)
        val premioAoInicial = intent.getIntExtra("premioAo", 10)
        val valorApostaInicial = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotalInicial = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorInicial = intent.getBooleanExtra("dividirValor", false)

        // Leaves before setContent, so the screen is never built and no callback can run with a
        // missing extraction.
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                GrupoScreen(
                    nomeUsuario = nomeSalvo,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdInicial = tipoJogoId,
                    numero1Inicial = numero1Inicial,
                    numero2Inicial = numero2Inicial,
                    numero3Inicial = numero3Inicial,
                    premioDoInicial = premioDoInicial,
                    premioAoInicial = premioAoInicial,
                    valorApostaInicial = valorApostaInicial,
                    valorTotalInicial = valorTotalInicial,
                    dividirValorInicial = dividirValorInicial,
                    onVoltar = { finish() },
                    onNovoTipo = { finish() },
                    onEncerrarPoule = { apostaId ->
                        if (apostaId > 0L) {
                            // This local intent hides the activity's intent property, and the
                            // lambda parameter apostaId hides the outer apostaId from the extras.
                            // Here it is the id the screen passes in, not the id of the item being
                            // edited.
                            val intent = Intent(this@GrupoActivity, ConferenciaApostaActivity::class.java)
                            intent.putExtra("apostaId", apostaId)
                            startActivity(intent)
                        }
                    },
                    onCarregarAposta = { carregarApostaEmCurso(extracaoDataId) },
                    onConfirmar = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, faixaTerno, dividirValor ->
                        gravarGrupo(
                            extracaoDataId = extracaoDataId,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
                            tipoSelecionado = tipoSelecionado,
                            faixaTerno = faixaTerno,
                            dividirValor = dividirValor
                        )
                    },
                    onEditar = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, faixaTerno, dividirValor ->
                        editarGrupo(
                            apostaId = apostaId,
                            apostaItemId = apostaItemId,
                            numero1 = numero1,
                            numero2 = numero2,
                            numero3 = numero3,
                            valor = valor,
                            premioDo = premioDo,
                            premioAo = premioAo,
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
     * Every failure path (blank authorization, HTTP error, empty body, exception) returns
     * ApostaEmCurso() with no arguments, so the screen gets one result for all of them.
     */
    private suspend fun carregarApostaEmCurso(extracaoDataId: Long): ApostaEmCurso {
        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // Without a token the server is not called, and apostaIdAtual keeps whatever value it
        // already had.
        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {
            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            // An HTTP error leaves apostaIdAtual unchanged, unlike the sucesso-but-not-existe case
            // below.
            if (!response.isSuccessful) {
                ApostaEmCurso()
            } else {
                // A successful response with an empty body is handled as a missing bet without
                // touching apostaIdAtual.
                val body = response.body() ?: return ApostaEmCurso()

                // When the server says no bet is open, this resets apostaIdAtual to 0. The next
                // gravarGrupo then asks for a new bet instead of adding to a stale one.
                if (!body.sucesso || !body.existe) {
                    if (body.sucesso) apostaIdAtual = 0L
                    ApostaEmCurso()
                } else {
                    // A null apostaId in a body that reports existe gives 0. apostaIdAtual then
                    // becomes 0 while the screen still shows an open poule.
                    val idAposta = body.apostaId ?: 0L
                    apostaIdAtual = idAposta
                    ApostaEmCurso(
                        existe = true,
                        apostaId = idAposta,
                        valor = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )
                }
            }
        } catch (_: Exception) {
            // Network and parsing errors are swallowed here. The screen then shows the same state
            // it shows when there is no open poule.
            ApostaEmCurso()
        }
    }

    /**
     * Adds one group item to the open bet, or starts a bet when apostaIdAtual is 0, and returns a
     * ResultadoGravacaoAposta for the screen to apply. The checks run in order: type id, then
     * session, then the request.
     */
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

        // Maps the screen's type and range to a game type id. This is the inverse of tipoInicial
        // and faixaTernoInicial in GrupoScreen, so both must change together. For example, TERNO
        // with 6_10 gives 12, and COMBINADO ignores faixaTerno and gives 14.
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

        // Any unknown type string or Terno range ends here, before a session is read or a request
        // is sent.
        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        // numero1 is normalized even when blank. A blank value comes back unchanged as the empty
        // string, not as null.
        val numero1Normalizado = normalizarGrupo(numero1)
        // Blank second and third groups go as null. For Normal they are blank because the Normal
        // card clears them, and for Combinado the third one is cleared.
        val numero2Normalizado = if (numero2.isBlank()) null else normalizarGrupo(numero2)
        val numero3Normalizado = if (numero3.isBlank()) null else normalizarGrupo(numero3)

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // A missing token is reported as an invalid session, and nothing is sent.
        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(false, "Sessão inválida.")
        }

        return try {
            // casas is always null for group bets. apostaIdAtual is read at this moment, so an add
            // that runs before the initial load finishes would send 0.
            val request = ApostaRequest(
                apostaId = apostaIdAtual,
                extracaoDataId = extracaoDataId,
                tipoJogoId = tipoJogoId,
                numero1 = numero1Normalizado,
                numero2 = numero2Normalizado,
                numero3 = numero3Normalizado,
                casas = null,
                premioDo = premioDo,
                premioAo = premioAo,
                valorAposta = valor,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = request
            )

            // A 2xx status is not enough: the body's sucesso flag decides, and the server's
            // mensagem is passed through when there is one.
            if (response.isSuccessful) {
                val body = response.body()

                // This uses an explicit return inside the try expression. Both branches of the
                // outer if still yield a ResultadoGravacaoAposta.
                if (body == null || !body.sucesso) {
                    return ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                }

                // apostaIdAtual is only replaced by a positive id. A success that returns no id
                // keeps the previous bet, and the result reports that stored id.
                val idAposta = body.apostaId ?: 0L
                if (idAposta > 0L) {
                    apostaIdAtual = idAposta
                }

                // valorItem and valorAposta default to 0.0 when the server omits them.
                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = body.mensagem,
                    apostaId = apostaIdAtual,
                    valorItem = body.valorItem ?: 0.0,
                    valorAposta = body.valorAposta ?: 0.0
                )
            } else {
                // errorBody can be read only once, so it is read into a trimmed string here. A
                // null body becomes "".
                val erroRaw = response.errorBody()?.string()?.trim().orEmpty()
                val erroFormatado = if (erroRaw.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    try {
                        // A JSON object body gives its "mensagem" field, or the raw text when that
                        // key is absent. For example, {"mensagem":"x"} gives "x". A body that is
                        // not a JSON object throws, and the catch keeps the raw text.
                        JSONObject(erroRaw).optString("mensagem", erroRaw)
                    } catch (_: Exception) {
                        erroRaw
                    }
                }

                ResultadoGravacaoAposta(false, erroFormatado)
            }
        } catch (e: Exception) {
            // An exception with no message falls back to its class's simple name, so the text
            // after the colon is never "null".
            ResultadoGravacaoAposta(false, "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}")
        }
    }

    /**
     * Replaces one existing item of a known bet with the edited fields. It uses the ids captured
     * from the Intent, not apostaIdAtual, and never changes apostaIdAtual.
     */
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

        // The same type mapping as in gravarGrupo, repeated here. Keep the two copies equal.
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

        // The ids are checked before the type, so an edit opened without ids reports this message
        // even if the type is also invalid.
        if (apostaId <= 0L || apostaItemId <= 0L) {
            return ResultadoGravacaoAposta(false, "Dados da edição inválidos.")
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        // The groups are normalized the same way as for an add, so "7" is sent as "07".
        val numero1Normalizado = normalizarGrupo(numero1)
        val numero2Normalizado = if (numero2.isBlank()) null else normalizarGrupo(numero2)
        val numero3Normalizado = if (numero3.isBlank()) null else normalizarGrupo(numero3)
        // The prize range is inclusive. With premioDo 1, premioAo 5 and valor 2.0,
        // quantidadePremios is 5 and valorTotal is 10.0. With dividirValor the 2.0 is spread over
        // the range, so the total stays 2.0.
        val quantidadePremios = premioAo - premioDo + 1
        val valorTotal = if (dividirValor) valor else valor * quantidadePremios

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(false, "Sessão inválida.")
        }

        // Unlike an add, the request also carries the locally computed valorTotal.
        return try {
            val request = EditarApostaItemRequest(
                apostaId = apostaId,
                apostaItemId = apostaItemId,
                tipoJogoId = tipoJogoId,
                numero1 = numero1Normalizado,
                numero2 = numero2Normalizado,
                numero3 = numero3Normalizado,
                casas = null,
                premioDo = premioDo,
                premioAo = premioAo,
                valorAposta = valor,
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
                    // valorItem comes back as the locally computed valorTotal, not from the
                    // server. The bet id falls back to the id passed in, and the bet total falls
                    // back to 0.0.
                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItem = valorTotal,
                        valorAposta = body.valor ?: 0.0
                    )
                }
            } else {
                // The same error-body handling as in gravarGrupo: trimmed raw text, the "mensagem"
                // field of a JSON object when present, or an HTTP code and reason when empty.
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


/**
 * The form for one group bet. It holds the field values in state, computes validity on every
 * recomposition, and talks to the server only through the suspend callbacks it receives.
 * onConfirmar and onEditar take, in order: the three numbers, the value, the prize start and end,
 * the type, the Terno range and the split flag.
 */
@Composable
fun GrupoScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 10,
    numero1Inicial: String = "",
    numero2Inicial: String = "",
    numero3Inicial: String = "",
    premioDoInicial: Int = 1,
    premioAoInicial: Int = 10,
    valorApostaInicial: Double = 0.0,
    valorTotalInicial: Double = 0.0,
    dividirValorInicial: Boolean = false,
    onVoltar: () -> Unit,
    onNovoTipo: () -> Unit,
    onEncerrarPoule: (Long) -> Unit,
    onCarregarAposta: suspend () -> ApostaEmCurso,
    onConfirmar: suspend (String, String, String, Double, Int, Int, String, String, Boolean) -> ResultadoGravacaoAposta,
    onEditar: suspend (String, String, String, Double, Int, Int, String, String, Boolean) -> ResultadoGravacaoAposta,
) {
    // This scope is tied to the composition. Saves launched from the footer run in it.
    val coroutineScope = rememberCoroutineScope()
    val context = LocalContext.current
    val tipoTela = obterTipoTela()

    // Rebuilds the type from the game type id passed in. For example, 12 gives TERNO, 14 gives
    // COMBINADO, and 10 or any unknown id gives NORMAL.
    val tipoInicial = when (tipoJogoIdInicial) {
        11, 12, 13 -> "TERNO"
        14 -> "COMBINADO"
        else -> "NORMAL"
    }
    // Any id other than 12 or 13 gives 1_5, including the ids for Normal and Combinado. That value
    // only matters once Terno is chosen.
    val faixaTernoInicial = when (tipoJogoIdInicial) {
        12 -> "6_10"
        13 -> "1_10"
        else -> "1_5"
    }
    // Formats with a comma as the decimal separator: 2.5 gives "2,50", and 0 or a negative value
    // leaves the field empty.
    val valorApostaTexto = if (valorApostaInicial > 0.0) String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial) else ""

    // Estados da tela
    val tipoSelecionadoEstado = remember { mutableStateOf(tipoInicial) }
    // Each field is kept both as a MutableState object and as a delegate. The object is passed to
    // gravarApostaGrupo so it can write results back, and the delegate is read and written in this
    // function. remember has no keys, so later changes to the initial parameters are ignored.
    var tipoSelecionado by tipoSelecionadoEstado
    val numero1Estado = remember { mutableStateOf(numero1Inicial) }
    var numero1 by numero1Estado
    val numero2Estado = remember { mutableStateOf(numero2Inicial) }
    var numero2 by numero2Estado
    val numero3Estado = remember { mutableStateOf(numero3Inicial) }
    var numero3 by numero3Estado
    val faixaTernoEstado = remember { mutableStateOf(faixaTernoInicial) }
    var faixaTerno by faixaTernoEstado
    val valorApostaEstado = remember { mutableStateOf(valorApostaTexto) }
    var valorAposta by valorApostaEstado
    val dividirValorEstado = remember { mutableStateOf(dividirValorInicial) }
    var dividirValor by dividirValorEstado
    val premioDoEstado = remember { mutableIntStateOf(premioDoInicial) }
    var premioDo by premioDoEstado
    val premioAoEstado = remember { mutableIntStateOf(premioAoInicial) }
    var premioAo by premioAoEstado
    val possuiApostaEstado = remember { mutableStateOf(false) }
    var possuiAposta by possuiApostaEstado
    val quantidadeApostasEstado = remember { mutableIntStateOf(0) }
    var quantidadeApostas by quantidadeApostasEstado
    val totalApostaEstado = remember { mutableDoubleStateOf(0.0) }
    var totalAposta by totalApostaEstado
    val pouleEstado = remember { mutableStateOf("") }
    var poule by pouleEstado
    val erroEstado = remember { mutableStateOf("") }
    var erro by erroEstado
    val salvandoEstado = remember { mutableStateOf(false) }
    var salvando by salvandoEstado
    // This starts as true, so podeSalvar is false and the loading banner shows until the first
    // effect finishes. It is the only flag not passed to gravarApostaGrupo.
    var carregandoAposta by remember { mutableStateOf(true) }

    // Runs once when the screen enters the composition. It fills the poule summary either from the
    // extras (when editing) or from the server.
    LaunchedEffect(Unit) {
        carregandoAposta = true

        // When editing, the server is not asked. The summary shows one item with the total from
        // the extras, and poule stays "", so the close-poule action has no id.
        if (modoEdicao) {
            possuiAposta = true
            quantidadeApostas = 1
            totalAposta = valorTotalInicial

            carregandoAposta = false
            return@LaunchedEffect
        }

        // The suspend call runs on the effect's coroutine. Leaving the screen cancels it before
        // any state below is written.
        val apostaEmCurso = onCarregarAposta()

        if (apostaEmCurso.existe) {
            possuiAposta = true
            quantidadeApostas = apostaEmCurso.quantidadeItens
            totalAposta = apostaEmCurso.valor
            // Pads the id to four digits, so 42 gives "0042" and 12321 stays "12321". The
            // close-poule handler parses this text back to a number.
            poule = apostaEmCurso.apostaId.toString().padStart(4, '0')
        } else {
            possuiAposta = false
            quantidadeApostas = 0
            totalAposta = 0.0
            poule = ""
        }

        carregandoAposta = false
    }

    // Ajusta automaticamente o intervalo de premio conforme a faixa do terno
    LaunchedEffect(tipoSelecionado, faixaTerno) {
        // Runs again whenever the type or the Terno range changes, and forces the prize range to
        // match the range. When an edit opens as Terno, this also replaces premioDoInicial and
        // premioAoInicial with the range's bounds, for example 6 to 10 for 6_10.
        if (tipoSelecionado == "TERNO") {
            when (faixaTerno) {
                "1_5" -> {
                    premioDo = 1
                    premioAo = 5
                }
                "1_10" -> {
                    premioDo = 1
                    premioAo = 10
                }
                "6_10" -> {
                    premioDo = 6
                    premioAo = 10
                }
            }
        }
    }

    // Validacao dos grupos e dos campos
    val grupo1Valido = validarGrupo(numero1)
    val grupo2Valido = validarGrupo(numero2)
    val grupo3Valido = validarGrupo(numero3)

    // Compares normalized values, so "5" and "05" count as the same group. Distinctness is only
    // computed when all three fields are valid, and is false otherwise.
    val gruposDistintos = if (grupo1Valido && grupo2Valido && grupo3Valido) {
        val grupo1Normalizado = normalizarGrupo(numero1)
        val grupo2Normalizado = normalizarGrupo(numero2)
        val grupo3Normalizado = normalizarGrupo(numero3)

        grupo1Normalizado != grupo2Normalizado &&
                grupo1Normalizado != grupo3Normalizado &&
                grupo2Normalizado != grupo3Normalizado
    } else {
        false
    }

    // Normal needs only the first group, and Combinado the first two. Only Terno also requires the
    // three groups to be distinct. Fields that are not used for the chosen type are not checked.
    val podeConfirmar = when (tipoSelecionado) {
        "NORMAL" -> {
            grupo1Valido
        }

        "COMBINADO" -> {
            grupo1Valido &&
                    grupo2Valido
        }

        "TERNO" -> {
            grupo1Valido &&
                    grupo2Valido &&
                    grupo3Valido &&
                    gruposDistintos
        }

        else -> {
            false
        }
    }

    // Both ends must lie between 1 and 10 and be in order. For example, 6 to 10 passes and 7 to 3
    // fails.
    val faixaValida = premioDo in 1..10 &&
            premioAo in 1..10 &&
            premioDo <= premioAo

    // A comma is turned into a dot before parsing, so "2,50" gives 2.5. Text with grouping
    // separators such as "1.000,50" does not parse and gives null.
    val valorApostaNumero = valorAposta
        .replace(",", ".")
        .toDoubleOrNull()

    // A value must parse and be above zero. Together with a valid form and range, podeSalvar also
    // needs no save running and the initial load finished, which blocks a double submit and a
    // submit while apostaIdAtual may not yet be loaded.
    val valorApostaValido = valorApostaNumero != null && valorApostaNumero > 0.0

    // So permite salvar com dados validos e sem operacao em andamento
    val podeSalvar = podeConfirmar &&
            faixaValida &&
            valorApostaValido &&
            !salvando &&
            !carregandoAposta

    // Closing the poule is offered only for a loaded open bet outside edit mode.
    val podeEncerrarPoule = possuiAposta && !modoEdicao

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = if (modoEdicao) "Editar Grupo" else "Grupo",
                onVoltar = onVoltar
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // These widths and paddings match the ones given to BichoManiaResponsiveContent
                // below, so the footer lines up with the form. The when has no else, so a new
                // TipoTela value must be added here.
                val larguraMaximaPoule = when (tipoTela) {
                    TipoTela.CELULAR -> 720.dp
                    TipoTela.TABLET -> 1100.dp
                    TipoTela.TABLET_GRANDE -> 1280.dp
                }

                val horizontalPaddingPoule = when (tipoTela) {
                    TipoTela.CELULAR -> 10.dp
                    TipoTela.TABLET -> 32.dp
                    TipoTela.TABLET_GRANDE -> 48.dp
                }


                // podeSalvar is passed to the footer as formularioValido. The click handler below
                // only checks that the value parsed, so any other gating of the button is left to
                // the footer.
                BichoManiaPouleFooter(
                    possuiAposta = possuiAposta,
                    poule = poule,
                    totalAposta = totalAposta,
                    quantidadeItens = quantidadeApostas,
                    modoEdicao = modoEdicao,
                    formularioValido = podeSalvar,
                    gravando = salvando,
                    carregandoAposta = carregandoAposta,
                    mostrarNovoTipo = !modoEdicao,
                    mostrarEncerrarPoule = podeEncerrarPoule,
                    textoBotaoAdicionar = "Adicionar",
                    textoBotaoSalvar = "Salvar",
                    textoBotaoNovoTipo = "Novo tipo",
                    modifier = Modifier
                        .widthIn(
                            max = larguraMaximaPoule
                        )
                        .padding(
                            horizontal = horizontalPaddingPoule,
                            vertical = 7.dp
                        ),
                    onAdicionarOuSalvar = {
                        if (valorApostaNumero != null) {
                            // The scope belongs to this composition, so leaving the screen cancels
                            // a save still running. Field values are read when the button is
                            // clicked, and results flow back into the screen state through the
                            // MutableStates passed to gravarApostaGrupo.
                            coroutineScope.launch {
                                gravarApostaGrupo(
                                    modoEdicao = modoEdicao,
                                    onEditar = onEditar,
                                    valor = valorApostaNumero,
                                    onConfirmar = onConfirmar,
                                    context = context,
                                    onNovoTipo = onNovoTipo,
                                    gravando = salvandoEstado,
                                    mensagemErro = erroEstado,
                                    numero1 = numero1Estado,
                                    numero2 = numero2Estado,
                                    numero3 = numero3Estado,
                                    premioDo = premioDoEstado,
                                    premioAo = premioAoEstado,
                                    tipoSelecionado = tipoSelecionadoEstado,
                                    faixaTerno = faixaTernoEstado,
                                    dividirValor = dividirValorEstado,
                                    possuiAposta = possuiApostaEstado,
                                    quantidadeApostas = quantidadeApostasEstado,
                                    totalAposta = totalApostaEstado,
                                    poule = pouleEstado,
                                    valorTexto = valorApostaEstado
                                )
                            }
                        }
                    },
                    onNovoTipo = {
                        onNovoTipo()
                    },
                    onEncerrarPoule = {
                        val apostaId = poule.toLongOrNull() ?: 0L

                        if (apostaId > 0L) {
                            // Parses the padded poule text back to a number: "0042" gives 42. An
                            // empty poule gives 0, and then nothing happens.
                            onEncerrarPoule(apostaId)
                        }
                    }
                )
            }
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        BichoManiaResponsiveContent(
            paddingValues = paddingValues,
            maxWidthCelular = 720.dp,
            maxWidthTablet = 1100.dp,
            maxWidthTabletGrande = 1280.dp,
            paddingHorizontalCelular = 10.dp,
            paddingHorizontalTablet = 32.dp,
            paddingHorizontalTabletGrande = 48.dp,
            paddingTop = 0.dp,
            paddingBottom = 0.dp
        ) { _ ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(modifier = Modifier.height(6.dp))

                // The loading and saving banners stack above the form, and both can show at once.
                if (carregandoAposta) {
                    BichoManiaLoadingState(
                        mensagem = "Carregando Poule em andamento..."
                    )

                    Spacer(modifier = Modifier.height(BichoManiaDimens.espacoS))
                }

                if (salvando) {
                    BichoManiaProcessingState(
                        mensagem = if (modoEdicao) {
                            "Salvando alterações..."
                        } else {
                            "Adicionando jogo à Poule..."
                        }
                    )

                    Spacer(modifier = Modifier.height(BichoManiaDimens.espacoS))
                }

                // The item count shown here comes from the load, and any later update is written
                // through quantidadeApostasEstado.
                BichoManiaApostaExtracaoCard(
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    quantidadeItens = quantidadeApostas
                )

                Spacer(modifier = Modifier.height(BichoManiaDimens.espacoS))

                // Seleciona se e Grupo Normal, Terno ou Combinado
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Switching to Normal clears the second and third groups and resets the prize
                    // range to 1 to 10, even if a narrower range was chosen.
                    BichoManiaTipoApostaCard(
                        titulo = "Normal",
                        icone = Icons.Default.Numbers,
                        selecionado = tipoSelecionado == "NORMAL",
                        onClick = {
                            tipoSelecionado = "NORMAL"
                            numero2 = ""
                            numero3 = ""
                            premioDo = 1
                            premioAo = 10
                        },
                        modifier = Modifier.weight(1f)
                    )

                    // Sets the range and its prizes directly. The range effect above would set the
                    // same values on its next run. The first two groups are kept when switching
                    // from another type.
                    BichoManiaTipoApostaCard(
                        titulo = "Terno",
                        icone = Icons.Default.Groups,
                        selecionado = tipoSelecionado == "TERNO",
                        onClick = {
                            tipoSelecionado = "TERNO"
                            faixaTerno = "1_5"
                            premioDo = 1
                            premioAo = 5
                        },
                        modifier = Modifier.weight(1f)
                    )

                    // Combinado keeps the first two groups, clears the third, and resets the prize
                    // range to 1 to 10.
                    BichoManiaTipoApostaCard(
                        titulo = "Combinado",
                        icone = Icons.Default.JoinInner,
                        selecionado = tipoSelecionado == "COMBINADO",
                        onClick = {
                            tipoSelecionado = "COMBINADO"
                            numero3 = ""
                            premioDo = 1
                            premioAo = 10
                        },
                        modifier = Modifier.weight(1f)
                    )
                }

                Spacer(modifier = Modifier.height(9.dp))

                // Grupo normal usa apenas um campo de 1 ou 2 digitos
                if (tipoSelecionado == "NORMAL") {
                    // An empty field is never marked as an error. Only non-blank text outside 1 to
                    // 25 is.
                    CampoGrupo(
                        titulo = "Grupo",
                        valor = numero1,
                        onValueChange = { numero1 = it },
                        isError = numero1.isNotBlank() && !grupo1Valido,
                        modifier = Modifier.fillMaxWidth()
                    )
                }

                // Terno usa tres campos para informar os tres numeros
                if (tipoSelecionado == "TERNO") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // The three Terno fields share the same state as the Normal and Combinado
                        // fields, so typed numbers carry over when the type changes.
                        CampoGrupo(
                            titulo = "Grupo 1",
                            valor = numero1,
                            onValueChange = { numero1 = it },
                            isError = numero1.isNotBlank() && !grupo1Valido,
                            modifier = Modifier.weight(1f)
                        )

                        CampoGrupo(
                            titulo = "Grupo 2",
                            valor = numero2,
                            onValueChange = { numero2 = it },
                            isError = numero2.isNotBlank() && !grupo2Valido,
                            modifier = Modifier.weight(1f)
                        )

                        // The third field also turns red when the groups repeat, because that is
                        // where the distinctness failure is shown.
                        CampoGrupo(
                            titulo = "Grupo 3",
                            valor = numero3,
                            onValueChange = { numero3 = it },
                            isError = numero3.isNotBlank() && (!grupo3Valido || !gruposDistintos),
                            modifier = Modifier.weight(1f)
                        )
                    }

                    // Shown only when all three fields have text and gruposDistintos is false.
                    if (
                        numero1.isNotBlank() &&
                        numero2.isNotBlank() &&
                        numero3.isNotBlank() &&
                        !gruposDistintos
                    ) {
                        Spacer(modifier = Modifier.height(4.dp))

                        Text(
                            text = "No Terno os três grupos devem ser diferentes.",
                            color = BichoManiaColors.erro,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    Text(
                        text = "Faixa dos prêmios",
                        color = MaterialTheme.colorScheme.onBackground,
                        style = BichoManiaTypography.label
                    )

                    Spacer(modifier = Modifier.height(5.dp))

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Choosing a range only changes faixaTerno. The prize bounds follow
                        // through the LaunchedEffect keyed on it.
                        FaixaTernoCard(
                            titulo = "1º ao 5º",
                            selecionado = faixaTerno == "1_5",
                            onClick = {
                                faixaTerno = "1_5"
                            },
                            modifier = Modifier.weight(1f)
                        )

                        FaixaTernoCard(
                            titulo = "6º ao 10º",
                            selecionado = faixaTerno == "6_10",
                            onClick = {
                                faixaTerno = "6_10"
                            },
                            modifier = Modifier.weight(1f)
                        )

                        FaixaTernoCard(
                            titulo = "1º ao 10º",
                            selecionado = faixaTerno == "1_10",
                            onClick = {
                                faixaTerno = "1_10"
                            },
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // Combinado recebe apenas dois numeros
                if (tipoSelecionado == "COMBINADO") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CampoGrupo(
                            titulo = "Grupo 1",
                            valor = numero1,
                            onValueChange = { numero1 = it },
                            isError = numero1.isNotBlank() && !grupo1Valido,
                            modifier = Modifier.weight(1f)
                        )

                        CampoGrupo(
                            titulo = "Grupo 2",
                            valor = numero2,
                            onValueChange = { numero2 = it },
                            isError = numero2.isNotBlank() && !grupo2Valido,
                            modifier = Modifier.weight(1f)
                        )
                    }
                }

                // Para Terno o premio fica fixo conforme a faixa escolhida

                // Valores e premiacao
                Spacer(modifier = Modifier.height(BichoManiaDimens.espacoXS))

                // The prize selectors are hidden for Terno, whose range is fixed by faixaTerno.
                // The callbacks below reject a choice that would put the start after the end.
                BichoManiaApostaValoresSection(
                    dividirValor = dividirValor,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorTexto = valorAposta,
                    valorValido = valorApostaValido,
                    mostrarPremios = tipoSelecionado != "TERNO",
                    onDividirValorChange = { dividirValor = it },
                    onPremioDoChange = {
                        if (it <= premioAo) {
                            // With a range of 3 to 7, choosing a start of 8 is ignored, so
                            // faixaValida cannot fail from these selectors.
                            premioDo = it
                        }
                    },
                    onPremioAoChange = {
                        if (it >= premioDo) {
                            premioAo = it
                        }
                    },
                    onValorChange = {
                        valorAposta = it
                    }
                )

                // erro is never set in this function. It changes only through erroEstado, which is
                // passed to gravarApostaGrupo.
                if (erro.isNotBlank()) {
                    Spacer(
                        modifier = Modifier.height(8.dp)
                    )

                    BichoManiaErrorState(
                        titulo = if (modoEdicao) {
                            "Não foi possível salvar o jogo"
                        } else {
                            "Não foi possível adicionar o jogo"
                        },
                        mensagem = erro
                    )
                }

                Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
            }
        }
    }
}

/**
 * A group input that only accepts text of up to two characters, all digits. Checking the range 1
 * to 25 is left to validarGrupo.
 */
@Composable
fun CampoGrupo(
    titulo: String,
    valor: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    // An edit that breaks the rule is dropped as a whole, so pasting "123" or typing a letter
    // leaves the old text. Deleting down to "" is accepted, because an empty string passes both
    // checks.
    OutlinedTextField(
        value = valor,
        onValueChange = { texto ->
            if (texto.length <= 2 && texto.all { it.isDigit() }) {
                onValueChange(texto)
            }
        },
        label = {
            Text(
                text = titulo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        },
        placeholder = {
            Text(
                text = "01-25",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        },
        isError = isError,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            color = MaterialTheme.colorScheme.onSurface,
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold
        ),
        keyboardOptions = KeyboardOptions(
            keyboardType = KeyboardType.Number
        ),
        modifier = modifier
    )
}

/**
 * A selectable range tile. When selected it gets a green border, a light green background and
 * green text. Which tile is selected is decided by the caller through selecionado.
 */
@Composable
fun FaixaTernoCard(
    titulo: String,
    selecionado: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit
) {
    // The border is added with then only when the tile is selected, so unselected tiles have no
    // border modifier at all.
    Card(
        modifier = modifier
            .height(48.dp)
            .clickable { onClick() }
            .then(
                if (selecionado) {
                    Modifier.border(
                        width = 1.5.dp,
                        color = BichoManiaColors.verdeSecundario,
                        shape = BichoManiaShapes.medio
                    )
                } else {
                    Modifier
                }
            ),
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(
            containerColor = if (selecionado) {
                BichoManiaColors.verdeMuitoClaro
            } else {
                BichoManiaColors.branco
            }
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = titulo,
                color = if (selecionado) {
                    BichoManiaColors.verdeSecundario
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                fontSize = 12.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}



/**
 * Accepts only text that parses as a whole number from 1 to 25. For example, "7" and "07" pass,
 * while "00", "26" and blank text fail.
 */
fun validarGrupo(
    texto: String
): Boolean {
    if (texto.isBlank()) {
        return false
    }

    // toIntOrNull gives null for text with spaces or signs it cannot parse, so such text fails
    // instead of throwing.
    val numero = texto.toIntOrNull()

    return if (numero == null) {
        false
    } else {
        numero in 1..25
    }
}

/**
 * Pads a parsed number to two digits, so "7" gives "07" and "25" stays "25". Text that does not
 * parse, including "", is returned unchanged.
 */
fun normalizarGrupo(
    texto: String
): String {
    val numero = texto.toIntOrNull()

    return if (numero == null) {
        texto
    } else {
        numero.toString().padStart(2, '0')
    }
}

/**
 * Renders the screen with fixed callbacks. The load reports an open poule 12321 with three items,
 * so the preview shows the footer in its open-poule state.
 */
@Preview(
    name = "Grupo",
    showBackground = true,
    showSystemUi = false
)
@Composable
fun GrupoScreenPreview() {
    BichoManiaTheme {
        GrupoScreen(
            nomeUsuario = "Fulano",
            nomeExtracao = "Rio de Janeiro",
            dataHoraExtracao = "24/04/2026 11:00",
            onVoltar = {},
            onNovoTipo = {},
            onEncerrarPoule = {},
            onCarregarAposta = {
                ApostaEmCurso(
                    existe = true,
                    apostaId = 12321L,
                    quantidadeItens = 3,
                    valor = 12.0
                )
            },
            onConfirmar = { _, _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = "Aposta adicionada na Poule em andamento.",
                    apostaId = 12321L,
                    valorAposta = 12.0
                )
            },
            onEditar = { _, _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(
                    sucesso = true,
                    mensagem = "Aposta adicionada na Poule em andamento.",
                    apostaId = 12323L,
                    valorAposta = 12.0
                )
            }
        )
    }
}
