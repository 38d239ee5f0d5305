/*
 * Lets a user add a bet item of one, two or three two-digit numbers to the open ticket of a draw,
 * or change an existing item, and sends it to the server. DezenaActivity reads the draw and any
 * edit data from its Intent extras, then passes DezenaScreen suspend callbacks that load the
 * ticket in progress, create an item or edit one. DezenaScreen keeps the form in Compose state,
 * loads the ticket once on entry, re-checks the form on each recomposition and launches the save
 * in its own coroutine scope. The field apostaIdAtual links the calls: loading sets it, and each
 * successful create may replace it, so later items go to the same ticket.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Filter2
import androidx.compose.material.icons.filled.Filter3
import androidx.compose.material.icons.filled.Numbers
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
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import kotlinx.coroutines.launch
import java.util.Locale

/**
 * Builds the screen from Intent extras and gives it callbacks that call the API. Each network
 * method catches exceptions and returns a result object, so the screen gets a value on every path.
 */
class DezenaActivity : ComponentActivity() {

    /**
     * Id of the ticket this activity is adding to, or 0 when there is none. carregarApostaEmCurso
     * sets it and gravarDezena both sends and updates it, so items added in a row join one ticket.
     */
    private var apostaIdAtual: Long = 0L

    /**
     * Reads every extra before checking the draw id. Without a valid draw, setContent never runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // A new SessionManager is built here and again in each network method. The name is read
        // once and shown in the top bar.
        val nome = SessionManager(this).getNome()
        // The 0L default is what the guard below rejects, so a missing extra and an explicit zero
        // fail the same way.
        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao") ?: ""
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao") ?: ""

        // Edit extras are read even when modoEdicao is false. In that case their defaults only
        // pre-fill the form, and onEditar is never reached because the screen only calls it in
        // edit mode.
        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaIdEdicao = intent.getLongExtra("apostaId", 0L)
        val apostaItemIdEdicao = intent.getLongExtra("apostaItemId", 0L)

        // Default 7 maps to "NORMAL" in DezenaScreen. Ids 8 and 9 map to "DUQUE" and "TERNO", and
        // any other value also falls back to "NORMAL".
        val tipoJogoIdEdicao = intent.getIntExtra("tipoJogoId", 7)
        val numero1Edicao = intent.getStringExtra("numero1") ?: ""
        val numero2Edicao = intent.getStringExtra("numero2") ?: ""
        val numero3Edicao = intent.getStringExtra("numero3") ?: ""
        // Defaults 1 and 10 are the full prize range that DezenaScreen accepts (1..10 with
        // premioDo <= premioAo).
        val premioDoEdicao = intent.getIntExtra("premioDo", 1)
        val premioAoEdicao = intent.getIntExtra("premioAo", 10)
        val valorApostaEdicao = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotalEdicao = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorEdicao = intent.getBooleanExtra("dividirValor", false)

        // A draw id of 0 or less shows a toast and closes the activity. The return stops onCreate
        // before any UI is built.
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Each callback closes over the draw id and edit ids read above. The screen therefore
        // never handles those ids itself: it passes only form values.
        setContent {
            BichoManiaTheme {
                // onVoltar and onNovoTipo both just finish this activity and go back to whatever
                // started it. onEncerrarPoule only opens the review screen for a positive id.
                DezenaScreen(
                    nomeUsuario = nome,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdInicial = tipoJogoIdEdicao,
                    numero1Inicial = numero1Edicao,
                    numero2Inicial = numero2Edicao,
                    numero3Inicial = numero3Edicao,
                    premioDoInicial = premioDoEdicao,
                    premioAoInicial = premioAoEdicao,
                    valorApostaInicial = valorApostaEdicao,
                    valorTotalInicial = valorTotalEdicao,
                    dividirValorInicial = dividirValorEdicao,
                    onVoltar = {
                        finish()
                    },
                    onNovoTipo = {
                        finish()
                    },
                    onEncerrarPoule = { apostaId ->
                        if (apostaId > 0L) {
                            // Only the ticket id is passed on. The review screen is opened on top,
                            // and this activity is not finished here.
                            val intent = Intent(this, ConferenciaApostaActivity::class.java)
                            intent.putExtra("apostaId", apostaId)
                            startActivity(intent)
                        }
                    },
                    onCarregarAposta = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onConfirmar = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, dividirValor ->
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
                    onEditar = { numero1, numero2, numero3, valor, premioDo, premioAo, tipoSelecionado, dividirValor ->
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
     * Finds out whether the draw already has an open ticket. The result feeds the footer, and
     * apostaIdAtual is kept in step. Every failure returns a plain ApostaEmCurso(): blank
     * authorization, an HTTP error, an empty body or an exception.
     */
    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {
        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // With no authorization, no request is sent and apostaIdAtual is left unchanged.
        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {
            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            // A non-2xx response is treated the same as having no open ticket.
            if (!response.isSuccessful) {
                ApostaEmCurso()
            } else {
                // A successful response with no body returns early from the whole function through
                // the elvis return.
                val body = response.body() ?: return ApostaEmCurso()

                // The id is reset only when the server answers successfully that no ticket exists.
                // If sucesso is false, the previous id is kept, so a failed lookup does not cut
                // the link to a ticket already in use.
                if (!body.sucesso || !body.existe) {
                    if (body.sucesso) apostaIdAtual = 0L
                    ApostaEmCurso()
                } else {
                    // A missing id becomes 0L. The next create then sends 0 as apostaId.
                    apostaIdAtual = body.apostaId ?: 0L

                    ApostaEmCurso(
                        existe = true,
                        apostaId = apostaIdAtual,
                        valor = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )
                }
            }
        } catch (_: Exception) {
            // Network or parsing errors are swallowed here, and the screen shows an empty ticket.
            ApostaEmCurso()
        }
    }

    /**
     * Creates one item in the current ticket. The item is added to the ticket in apostaIdAtual, or
     * to a new one when that is 0. Checks run in order: type, then number normalization, then
     * session, and each early exit returns a failure message without a request.
     */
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
        // Maps the screen's type string to the server id. Any other string gives 0, which is
        // rejected just below.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 7
            "DUQUE" -> 8
            "TERNO" -> 9
            else -> 0
        }

        // Rejects the type before the session check, so an unknown type is reported even with no
        // session.
        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Tipo de jogo inválido."
            )
        }

        // numero1 is always normalized. "7" becomes "07", and text that is not an integer passes
        // through unchanged.
        val numero1Normalizado = normalizarDezena(numero1)

        // A blank second or third number becomes null. Any text is normalized instead, which is
        // why the screen clears fields that the chosen type hides.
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

        // Authorization is read on every call, not cached, so a session change between saves is
        // picked up.
        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        // casas is always null for this screen. valorAposta is the value as typed, and
        // dividirValor is passed through for the server to apply.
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
                    casas = null,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorAposta = valor,
                    dividirValor = dividirValor
                )
            )

            // A 2xx response can still report failure through body.sucesso. That case is handled
            // first.
            if (response.isSuccessful) {
                val body = response.body()

                // The server's own message is preferred. A fixed text is used only when there is
                // no body or no message.
                if (body == null || !body.sucesso) {
                    ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                } else {
                    // The returned id replaces apostaIdAtual only when it is positive. A reply
                    // without an id keeps adding to the current ticket.
                    val apostaIdRetornado = body.apostaId ?: 0L

                    // After the first item of a new ticket, this is where apostaIdAtual goes from
                    // 0 to the new id.
                    if (apostaIdRetornado > 0L) {
                        apostaIdAtual = apostaIdRetornado
                    }

                    // apostaId reports the id in use after the update. valorItem and valorAposta
                    // default to 0.0 when the server leaves them out.
                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = apostaIdAtual,
                        valorItem = body.valorItem ?: 0.0,
                        valorAposta = body.valorAposta ?: 0.0
                    )
                }
            } else {
                // The error body can be read only once. It is read into a string here, and null
                // becomes "".
                val errorBody = response.errorBody()?.string()?.trim().orEmpty()

                // An empty error body falls back to the status line, for example "HTTP 500 -
                // Internal Server Error".
                val mensagemErro = if (errorBody.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    // For a JSON body such as {"mensagem":"Limite atingido"}, the field is used.
                    // If the field is missing, optString returns the whole body.
                    try {
                        // Plain text such as "Bad Gateway" makes JSONObject throw, and the raw
                        // text is shown instead.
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
            // Uses the exception message, or the class name when the message is null, so the text
            // is never just the prefix.
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    /**
     * Changes one existing item. Unlike gravarDezena, it does not use or update apostaIdAtual: the
     * ticket and item ids come from the Intent extras. The client also computes the item total and
     * sends it.
     */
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
        // Same type mapping as gravarDezena. The id check below runs first, so missing edit ids
        // are reported before an invalid type.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 7
            "DUQUE" -> 8
            "TERNO" -> 9
            else -> 0
        }

        // Ids of 0 mean the extras were absent, so no request is sent.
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

        // Numbers are normalized the same way as in gravarDezena, with blank second and third
        // numbers sent as null.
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

        // Counts the prizes in the range, including both ends. For example, premioDo 1 and
        // premioAo 5 give 5.
        val quantidadePremios = premioAo - premioDo + 1
        // With dividirValor, the typed value is the item total. Without it, the value applies to
        // each prize. Example: 2.0 over 5 prizes gives 10.0 undivided, or 2.0 when divided.
        val valorTotalRecalculado = if (dividirValor) {
            valor
        } else {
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

        // Sends both valorAposta (typed) and valorTotal (computed above), so the two must be kept
        // consistent if the formula changes.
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
                    casas = null,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorAposta = valor,
                    valorTotal = valorTotalRecalculado,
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
                    // valorItem is the locally computed total, not a server value. apostaId falls
                    // back to the id that was sent, and valorAposta comes from body.valor,
                    // defaulting to 0.0.
                    ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItem = valorTotalRecalculado,
                        valorAposta = body.valor ?: 0.0
                    )
                }
            } else {
                // Error handling matches gravarDezena: the status line for an empty body, the JSON
                // "mensagem" field when present, and otherwise the raw text.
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


/**
 * Form for one item. Initial values apply only on first composition because every state is inside
 * remember. Confirmation is enabled only when the type, prize range and value are all valid and no
 * load or save is running.
 */
@Composable
fun DezenaScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 7,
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
    onConfirmar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
    onEditar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta
) {
    // Saves run in this scope, which is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tela = obterTipoTela()
    // Maps the incoming id back to a type string. 8 and 9 select Duque and Terno, and anything
    // else, including the default 7, selects Normal.
    val tipoJogoEstado = remember {
        mutableStateOf(
            when (tipoJogoIdInicial) {
                8 -> "DUQUE"
                9 -> "TERNO"
                else -> "NORMAL"
            }
        )
    }
    // Each field keeps its MutableState object as well as a delegated var. The objects themselves
    // go to gravarApostaDezena, so that call can read and write the same state the UI shows.
    var tipoJogo by tipoJogoEstado
    val numero1Estado = remember { mutableStateOf(numero1Inicial) }
    var numero1 by numero1Estado
    val numero2Estado = remember { mutableStateOf(numero2Inicial) }
    var numero2 by numero2Estado
    val numero3Estado = remember { mutableStateOf(numero3Inicial) }
    var numero3 by numero3Estado
    // Pre-fills the value with a comma decimal. For example, 2.5 becomes "2,50", which the parser
    // below reads back as 2.5. A value of 0.0 or less leaves the field empty.
    val valorTextoEstado = remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }
    var valorTexto by valorTextoEstado
    val dividirValorEstado = remember { mutableStateOf(dividirValorInicial) }
    var dividirValor by dividirValorEstado
    val premioDoEstado = remember { mutableIntStateOf(premioDoInicial) }
    var premioDo by premioDoEstado
    val premioAoEstado = remember { mutableIntStateOf(premioAoInicial) }
    var premioAo by premioAoEstado
    // Footer and ticket state. It starts empty and is filled by the load effect below.
    val possuiApostaEstado = remember { mutableStateOf(false) }
    var possuiAposta by possuiApostaEstado
    val quantidadeApostasEstado = remember { mutableIntStateOf(0) }
    var quantidadeApostas by quantidadeApostasEstado
    val totalApostaEstado = remember { mutableDoubleStateOf(0.0) }
    var totalAposta by totalApostaEstado
    val pouleEstado = remember { mutableStateOf("") }
    var poule by pouleEstado
    val erroApostaEstado = remember { mutableStateOf("") }
    var erroAposta by erroApostaEstado
    val salvandoEstado = remember { mutableStateOf(false) }
    var salvando by salvandoEstado
    // Starts true, so confirmation stays disabled until the load effect finishes. It is the only
    // flag not passed to gravarApostaDezena.
    var carregandoAposta by remember { mutableStateOf(true) }

    // Keyed on Unit, so it runs once each time the screen enters composition.
    LaunchedEffect(Unit) {
        carregandoAposta = true

        // In edit mode, no lookup is made. The footer shows one item with the total passed in, and
        // poule stays "".
        if (modoEdicao) {
            possuiAposta = true
            quantidadeApostas = 1
            totalAposta = valorTotalInicial
            carregandoAposta = false
            return@LaunchedEffect
        }

        // Suspends until the activity's lookup returns. That lookup never throws, so
        // carregandoAposta is always reset below.
        val apostaEmCurso = onCarregarAposta()

        if (apostaEmCurso.existe) {
            possuiAposta = true
            quantidadeApostas = apostaEmCurso.quantidadeItens
            totalAposta = apostaEmCurso.valor
            // Pads the id to four digits. For example, id 42 is shown as "0042", and the footer's
            // close action parses it back to 42.
            poule = apostaEmCurso.apostaId.toString().padStart(4, '0')
        } else {
            possuiAposta = false
            quantidadeApostas = 0
            totalAposta = 0.0
            poule = ""
        }

        carregandoAposta = false
    }

    // Recomputed on every recomposition from the current text. A blank field is invalid.
    val dezena1Valida = validarDezena(numero1)
    val dezena2Valida = validarDezena(numero2)
    val dezena3Valida = validarDezena(numero3)
    // Compares normalized values, so "5" and "05" count as the same number. The result is false
    // whenever any of the three is invalid.
    val dezenasDiferentes = if (dezena1Valida && dezena2Valida && dezena3Valida) {
        val dezena1Normalizada = normalizarDezena(numero1)
        val dezena2Normalizada = normalizarDezena(numero2)
        val dezena3Normalizada = normalizarDezena(numero3)
        dezena1Normalizada != dezena2Normalizada && dezena1Normalizada != dezena3Normalizada &&
            dezena2Normalizada != dezena3Normalizada
    } else {
        false
    }

    // Only Terno requires all three numbers to differ. Normal checks numero1 only, and Duque
    // checks numero1 and numero2.
    val tipoJogoValido = when (tipoJogo) {
        "NORMAL" -> dezena1Valida
        "DUQUE" -> dezena1Valida && dezena2Valida
        "TERNO" -> dezena1Valida && dezena2Valida && dezena3Valida && dezenasDiferentes
        else -> false
    }
    // The prize range must lie within 1..10 and must not be reversed. The change handlers below
    // keep the order as the user edits.
    val premioValido = premioDo in 1..10 && premioAo in 1..10 && premioDo <= premioAo
    // Accepts a comma or a dot as the decimal mark. "2,50" parses to 2.5, while "1.234,50" becomes
    // "1.234.50", which parses to null and is treated as invalid.
    val valorNumero = valorTexto.replace(",", ".").toDoubleOrNull()
    val valorValido = valorNumero != null && valorNumero > 0.0
    // Also false while saving or loading, so the footer cannot start a second save before the
    // first one ends.
    val podeConfirmar = tipoJogoValido && premioValido && valorValido && !salvando && !carregandoAposta

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = if (modoEdicao) "Editar Dezena" else "Dezena",
                onVoltar = onVoltar
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The close action is shown only outside edit mode when a ticket exists. Tapping
                // it parses poule back to a number and forwards only a positive id.
                BichoManiaPouleFooter(
                    possuiAposta = possuiAposta,
                    poule = poule,
                    totalAposta = totalAposta,
                    modifier = Modifier.padding(
                        horizontal = when (tela) {
                            // These horizontal paddings match the content paddings passed to
                            // BichoManiaResponsiveContent, so the footer lines up with the form.
                            TipoTela.CELULAR -> 10.dp
                            TipoTela.TABLET -> 32.dp
                            TipoTela.TABLET_GRANDE -> 48.dp
                        },
                        vertical = 7.dp
                    ),
                    quantidadeItens = quantidadeApostas,
                    modoEdicao = modoEdicao,
                    formularioValido = podeConfirmar,
                    gravando = salvando,
                    carregandoAposta = carregandoAposta,
                    mostrarNovoTipo = !modoEdicao,
                    textoBotaoAdicionar = "Adicionar",
                    textoBotaoSalvar = "Salvar",
                    textoBotaoNovoTipo = "Novo tipo",
                    mostrarEncerrarPoule = possuiAposta && !modoEdicao,
                    onAdicionarOuSalvar = {
                        if (valorNumero != null) {
                            // Runs only when the value parsed. valorNumero is the value captured
                            // by this recomposition.
                            scope.launch {
                                // Receives the state holders instead of their values, so the
                                // outcome can be written straight back into the form, footer and
                                // error state.
                                gravarApostaDezena(
                                    modoEdicao = modoEdicao,
                                    onEditar = onEditar,
                                    valor = valorNumero,
                                    onConfirmar = onConfirmar,
                                    context = context,
                                    onNovoTipo = onNovoTipo,
                                    gravando = salvandoEstado,
                                    mensagemErro = erroApostaEstado,
                                    numero1 = numero1Estado,
                                    numero2 = numero2Estado,
                                    numero3 = numero3Estado,
                                    premioDo = premioDoEstado,
                                    premioAo = premioAoEstado,
                                    tipoSelecionado = tipoJogoEstado,
                                    dividirValor = dividirValorEstado,
                                    possuiAposta = possuiApostaEstado,
                                    quantidadeApostas = quantidadeApostasEstado,
                                    totalAposta = totalApostaEstado,
                                    poule = pouleEstado,
                                    valorTexto = valorTextoEstado
                                )
                            }
                        }
                    },
                    onNovoTipo = { onNovoTipo() },
                    onEncerrarPoule = {
                        poule.toLongOrNull()?.let { id ->
                            if (id > 0L) onEncerrarPoule(id)
                        }
                    }
                )
            }
        }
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
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The loading and saving panels sit above the form and appear only while their
                // flags are true.
                Spacer(Modifier.height(6.dp))

                if (carregandoAposta) {
                    BichoManiaLoadingState(
                        mensagem = "Carregando Poule em andamento..."
                    )
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                if (salvando) {
                    BichoManiaProcessingState(
                        mensagem = if (modoEdicao) "Salvando alterações..." else "Adicionando jogo à Poule..."
                    )
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                BichoManiaApostaExtracaoCard(
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    quantidadeItens = quantidadeApostas
                )

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Each type card resets the fields that type does not use. Normal clears
                    // numbers 2 and 3, Duque clears number 3, and Terno keeps all of them, so
                    // hidden fields hold no text that would be sent.
                    BichoManiaTipoApostaCard(
                        titulo = "Normal",
                        icone = Icons.Default.Numbers,
                        selecionado = tipoJogo == "NORMAL",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "NORMAL"
                            numero2 = ""
                            numero3 = ""
                        }
                    )
                    BichoManiaTipoApostaCard(
                        titulo = "Duque",
                        icone = Icons.Default.Filter2,
                        selecionado = tipoJogo == "DUQUE",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "DUQUE"
                            numero3 = ""
                        }
                    )
                    BichoManiaTipoApostaCard(
                        titulo = "Terno",
                        icone = Icons.Default.Filter3,
                        selecionado = tipoJogo == "TERNO",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "TERNO"
                        }
                    )
                }

                Spacer(Modifier.height(9.dp))

                // Only the fields for the current type are shown. A field shows an error only once
                // it has text, so an empty field is not marked red.
                if (tipoJogo == "NORMAL") {
                    CampoDezena(
                        titulo = "Dezena",
                        valor = numero1,
                        isError = numero1.isNotBlank() && !dezena1Valida,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = { numero1 = it }
                    )
                }

                if (tipoJogo == "DUQUE") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CampoDezena(
                            titulo = "Dezena 1",
                            valor = numero1,
                            isError = numero1.isNotBlank() && !dezena1Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero1 = it }
                        )
                        CampoDezena(
                            titulo = "Dezena 2",
                            valor = numero2,
                            isError = numero2.isNotBlank() && !dezena2Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero2 = it }
                        )
                    }
                }

                if (tipoJogo == "TERNO") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CampoDezena(
                            titulo = "Dezena 1",
                            valor = numero1,
                            isError = numero1.isNotBlank() && !dezena1Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero1 = it }
                        )
                        CampoDezena(
                            titulo = "Dezena 2",
                            valor = numero2,
                            isError = numero2.isNotBlank() && !dezena2Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero2 = it }
                        )
                        // A terceira dezena também acusa erro quando repete uma das anteriores
                        CampoDezena(
                            titulo = "Dezena 3",
                            valor = numero3,
                            isError = numero3.isNotBlank() && (!dezena3Valida || !dezenasDiferentes),
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero3 = it }
                        )
                    }

                    // Shown only when all three fields have text but the numbers are not all valid
                    // and distinct. For example, "12", "12", "30" triggers it.
                    if (numero1.isNotBlank() && numero2.isNotBlank() && numero3.isNotBlank() && !dezenasDiferentes) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "No Terno as três dezenas devem ser diferentes.",
                            color = BichoManiaColors.erro,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoXS))

                // The handlers refuse any change that would reverse the range. For example, with
                // the range 3 to 5, moving premioDo to 6 is ignored.
                BichoManiaApostaValoresSection(
                    dividirValor = dividirValor,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorTexto = valorTexto,
                    valorValido = valorValido,
                    onDividirValorChange = { dividirValor = it },
                    onPremioDoChange = {
                        if (it <= premioAo) premioDo = it
                    },
                    onPremioAoChange = {
                        if (it >= premioDo) premioAo = it
                    },
                    onValorChange = { valorTexto = it }
                )

                // Shown only when the error text is not blank. Its title depends on whether an
                // item is being edited or added.
                if (erroAposta.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))

                    BichoManiaErrorState(
                        mensagem = erroAposta,
                        titulo = if (modoEdicao) "Não foi possível salvar o jogo" else "Não foi possível adicionar o jogo"
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoM))
            }
        }
    }
}

/**
 * Text field for one two-digit number with a numeric keyboard. Input is filtered here, so the
 * state behind it only receives up to two digits.
 */
@Composable
fun CampoDezena(
    titulo: String,
    valor: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    // The label, placeholder and text colors come from the theme. The error outline is driven only
    // by the isError flag the caller computes.
    OutlinedTextField(
        value = valor,
        onValueChange = { novoValor ->
            if (novoValor.length <= 2 && novoValor.all { it.isDigit() }) {
                // A change is forwarded only if it has at most two characters and all of them are
                // digits. Otherwise the whole change is dropped, so typing a third digit leaves
                // "12" in place.
                onValueChange(novoValor)
            }
        },
        modifier = modifier,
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
                text = "00-99",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        },
        isError = isError,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * True only for text that parses as an integer from 0 to 99. For example, "07" gives true, while
 * "" and "100" give false.
 */
fun validarDezena(texto: String): Boolean {
    if (texto.isBlank()) return false

    // toIntOrNull rejects non-numeric text, so a failed parse is treated as invalid instead of
    // throwing.
    val numero = texto.toIntOrNull() ?: return false
    return numero in 0..99
}

/**
 * Pads parsed numbers to two digits, so "7" and "07" both become "07". Text that does not parse is
 * returned unchanged. This matches how the screen compares numbers and what the activity sends.
 */
fun normalizarDezena(texto: String): String {
    val numero = texto.toIntOrNull()
    return if (numero != null) {
        numero.toString().padStart(2, '0')
    } else {
        texto
    }
}

/**
 * Sample data with stub callbacks. The load returns no ticket, so the footer starts empty, and
 * both save callbacks report success.
 */
@Preview(showBackground = true)
@Composable
fun DezenaScreenPreview() {
    BichoManiaTheme {
        DezenaScreen(
            nomeUsuario = "Usuario Demo",
            nomeExtracao = "Look Mania PT-RIO 9:00",
            dataHoraExtracao = "01/05/2026 09:00",
            onVoltar = { },
            onNovoTipo = { },
            onEncerrarPoule = { },
            onCarregarAposta = { ApostaEmCurso(existe = false) },
            onConfirmar = { _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(sucesso = true, mensagem = "Jogo salvo com sucesso!")
            },
            onEditar = { _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(sucesso = true, mensagem = "Jogo salvo com sucesso!")
            }
        )
    }
}
