/*
 * Runs the screen for placing or editing a "centena" bet on one extraction. The activity reads the
 * extraction and any item being edited from the intent, then hands the screen suspend callbacks
 * that call the server through RetrofitClient.api. On first composition the screen loads the open
 * bet, or in edit mode fills the footer from intent values. It then checks the form on every
 * recomposition and launches the save through CentenaGravacao. The activity field apostaIdAtual is
 * set by the load and by each successful create, and is sent with the next create request.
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
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Numbers
import androidx.compose.material.icons.filled.Shuffle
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
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import java.util.Locale
import kotlinx.coroutines.launch

class CentenaActivity : ComponentActivity() {

    /**
     * Id of the open bet as the server last reported it, or 0 when none is known.
     * carregarApostaEmCurso sets it and successful creates in gravarCentena overwrite it.
     * gravarCentena sends it as ApostaRequest.apostaId. Edit mode ignores it and uses the intent's
     * apostaId instead.
     */
    private var apostaIdAtual: Long = 0L

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeUsuario = sessionManager.getNome()

        // A missing extra yields 0, which the check below treats as invalid, so the screen is
        // never shown without an extraction.
        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao").orEmpty()
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao").orEmpty()

        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaId = intent.getLongExtra("apostaId", 0L)
        val apostaItemId = intent.getLongExtra("apostaItemId", 0L)
        // The default 4 is the id that gravarCentena and editarCentena map to "NORMAL", so a
        // caller that omits the extra opens on the normal centena type.
        val tipoJogoId = intent.getIntExtra("tipoJogoId", 4)
        val numero = intent.getStringExtra("numero1").orEmpty()
        val casas = intent.getStringExtra("casas").orEmpty()
        // Defaults 1 and 10 span the whole range that CentenaScreen accepts for premioDo and
        // premioAo (1..10).
        val premioDo = intent.getIntExtra("premioDo", 1)
        val premioAo = intent.getIntExtra("premioAo", 10)
        val valorAposta = intent.getDoubleExtra("valorAposta", 0.0)
        val valorTotal = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValor = intent.getBooleanExtra("dividirValor", false)

        // Runs before setContent. The early return keeps the screen from being composed after
        // finish() has been requested.
        if (extracaoDataId <= 0L) {
            Toast.makeText(this, "Extração inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        setContent {
            BichoManiaTheme {
                // Each callback closes over the intent values read above. The screen never sees
                // ids, only what it needs to draw and validate.
                CentenaScreen(
                    nomeUsuario = nomeUsuario,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdInicial = tipoJogoId,
                    numeroInicial = numero,
                    casasInicial = casas,
                    premioDoInicial = premioDo,
                    premioAoInicial = premioAo,
                    valorApostaInicial = valorAposta,
                    valorTotalInicial = valorTotal,
                    dividirValorInicial = dividirValor,
                    onVoltar = { finish() },
                    onNovoTipo = { finish() },
                    onEncerrarPoule = { idAposta ->
                        if (idAposta > 0L) {
                            // This local intent shadows the activity's own intent property inside
                            // the lambda. Only a positive id opens the conference screen.
                            val intent = Intent(this, ConferenciaApostaActivity::class.java)
                            intent.putExtra("apostaId", idAposta)
                            startActivity(intent)
                        }
                    },
                    onCarregarAposta = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onConfirmar = { tipoSelecionado, numeroDigitado, valorDigitado, premioDo, premioAo, casasDigitadas, dividirValor ->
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
                    onEditar = { tipoSelecionado, numeroDigitado, valorDigitado, premioDo, premioAo, casasDigitadas, dividirValor ->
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

    /**
     * Loads the bet already open for this extraction, if any. Every failure path returns a default
     * ApostaEmCurso() instead of throwing: blank session, HTTP error, empty body, server failure,
     * or exception. Because of this the screen's LaunchedEffect always reaches the point where
     * loading ends.
     */
    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {
        // A new SessionManager is built on each call, so the authorization is read fresh every
        // time.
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

            // On HTTP failure apostaIdAtual is left as it was.
            if (!response.isSuccessful) {
                return ApostaEmCurso()
            }

            val body = response.body() ?: return ApostaEmCurso()

            if (!body.sucesso || !body.existe) {
                // Only a successful answer that no bet exists clears the known id. A failed answer
                // keeps whatever id was already held.
                if (body.sucesso) apostaIdAtual = 0L
                return ApostaEmCurso()
            }

            // A null id becomes 0 while existe is still reported true. The screen then shows poule
            // "0000" and its close action finds no positive id.
            apostaIdAtual = body.apostaId ?: 0L

            ApostaEmCurso(
                existe = true,
                apostaId = apostaIdAtual,
                valor = body.valor ?: 0.0,
                quantidadeItens = body.quantidadeItens ?: 0
            )
        } catch (e: Exception) {
            // Network or parse errors fall back to the default result, again without touching
            // apostaIdAtual.
            ApostaEmCurso()
        }
    }

    /**
     * Adds one centena item to the open bet, or starts one when apostaIdAtual is 0. Errors are
     * returned as ResultadoGravacaoAposta with sucesso = false and a user-facing message rather
     * than thrown.
     */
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
        // Must stay in step with the identical mapping in editarCentena and the reverse mapping in
        // CentenaScreen. Any other label gives 0 and is rejected below.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 4
            "INVERTIDA" -> 5
            "CASA" -> 6
            else -> 0
        }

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
            // A centena uses only numero1, so numero2 and numero3 are always null here. Blank
            // casas becomes null, which is what NORMAL and INVERTIDA always send, since choosing
            // them clears the field.
            val request = ApostaRequest(
                apostaId = apostaIdAtual,
                extracaoDataId = extracaoDataId,
                tipoJogoId = tipoJogoId,
                numero1 = numero,
                numero2 = null,
                numero3 = null,
                casas = casas.ifBlank { null },
                premioDo = doPremio,
                premioAo = aoPremio,
                valorAposta = valor,
                dividirValor = dividirValor
            )

            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = request
            )

            if (!response.isSuccessful) {
                // Builds the message from the error body. {"mensagem":"X"} gives X. JSON without
                // "mensagem" or plain text gives the raw body, because JSONObject throws on
                // non-JSON. An empty body gives "HTTP <code> - <reason>".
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

            // Only a positive returned id replaces the stored one. A reply with a null or 0 id
            // keeps the previous bet id for later requests.
            body.apostaId?.takeIf { it > 0L }?.let {
                apostaIdAtual = it
            }

            // apostaId reports apostaIdAtual after the update above, so it may be the earlier id
            // if the server sent none.
            ResultadoGravacaoAposta(
                sucesso = true,
                mensagem = body.mensagem,
                apostaId = apostaIdAtual,
                valorItem = body.valorItem ?: 0.0,
                valorAposta = body.valorAposta ?: 0.0
            )

        } catch (e: Exception) {
            // Uses the exception text when present, otherwise its class name, so the message is
            // never empty.
            ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    /**
     * Updates one existing item of a bet. It checks the ids first and the type second, then works
     * out the item total locally before calling editarItemAposta. It uses the same error-message
     * rules as gravarCentena.
     */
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
        // Same label-to-id mapping as gravarCentena. Changing one without the other would make
        // edits and creates disagree.
        val tipoJogoId = when (tipoSelecionado) {
            "NORMAL" -> 4
            "INVERTIDA" -> 5
            "CASA" -> 6
            else -> 0
        }

        if (apostaId <= 0L || apostaItemId <= 0L) {
            return ResultadoGravacaoAposta(false, "Dados da edição inválidos.")
        }

        if (tipoJogoId == 0) {
            return ResultadoGravacaoAposta(false, "Tipo de jogo inválido.")
        }

        // Number of prizes covered, inclusive. For prizes 1..5 with value 2.00, the total is 10.00
        // when not divided, or 2.00 when divided. CentenaScreen only marks the form valid when
        // doPremio ≤ aoPremio; otherwise this count would be zero or negative.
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
                premioDo = doPremio,
                premioAo = aoPremio,
                valorAposta = valor,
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

            // The item value returned is the local valorTotal, not a server figure. The bet total
            // comes from body.valor, while gravarCentena reads valorAposta from its own response
            // type.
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

/**
 * Holds the whole form state itself and reaches the server only through the callbacks.
 * onCarregarAposta runs once at start; onConfirmar or onEditar are passed into CentenaGravacao
 * depending on modoEdicao.
 */
@Composable
fun CentenaScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 4,
    numeroInicial: String = "",
    casasInicial: String = "",
    premioDoInicial: Int = 1,
    premioAoInicial: Int = 10,
    valorApostaInicial: Double = 0.0,
    valorTotalInicial: Double = 0.0,
    dividirValorInicial: Boolean = false,
    onVoltar: () -> Unit,
    onNovoTipo: () -> Unit,
    onEncerrarPoule: (Long) -> Unit,

    onCarregarAposta: suspend () -> ApostaEmCurso,

    onConfirmar: suspend (
        String,
        String,
        Double,
        Int,
        Int,
        String,
        Boolean
    ) -> ResultadoGravacaoAposta,
    onEditar: suspend (
        String,
        String,
        Double,
        Int,
        Int,
        String,
        Boolean
    ) -> ResultadoGravacaoAposta
) {
    val corFundo = MaterialTheme.colorScheme.background
    val corTexto = MaterialTheme.colorScheme.onBackground
    val corTextoSecundario = MaterialTheme.colorScheme.onSurfaceVariant

    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val tipoTela = obterTipoTela()

    // 5 = centena invertida, 6 = centena com casa
    val tipoSelecionadoEstado = remember {
        // Reverse of the activity's label mapping. Ids 4, unknown ids and the default all open as
        // "NORMAL".
        mutableStateOf(
            when (tipoJogoIdInicial) {
                6 -> "CASA"
                5 -> "INVERTIDA"
                else -> "NORMAL"
            }
        )
    }
    // Each field keeps its MutableState holder in a val as well as a delegated var. The holder is
    // what gets handed to CentenaGravacao, and the var is what the UI reads and writes.
    var tipoSelecionado by tipoSelecionadoEstado

    val numeroEstado = remember {
        mutableStateOf(numeroInicial)
    }
    var numero by numeroEstado

    val casasEstado = remember {
        mutableStateOf(casasInicial)
    }
    var casas by casasEstado

    val valorApostaEstado = remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                // Formatted in pt-BR, so 12.5 shows as "12,50". Zero or negative starts the field
                // empty, which makes the value invalid until typed.
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }
    var valorAposta by valorApostaEstado

    val dividirValorEstado = remember {
        mutableStateOf(dividirValorInicial)
    }
    var dividirValor by dividirValorEstado

    val premioDoEstado = remember {
        mutableIntStateOf(premioDoInicial)
    }
    var premioDo by premioDoEstado

    val premioAoEstado = remember {
        mutableIntStateOf(premioAoInicial)
    }
    var premioAo by premioAoEstado

    val possuiApostaEmCursoEstado = remember {
        mutableStateOf(false)
    }
    var possuiApostaEmCurso by possuiApostaEmCursoEstado

    val quantidadeApostasEmCursoEstado = remember {
        mutableIntStateOf(0)
    }
    var quantidadeApostasEmCurso by quantidadeApostasEmCursoEstado

    val totalApostaEmCursoEstado = remember {
        mutableDoubleStateOf(0.0)
    }
    var totalApostaEmCurso by totalApostaEmCursoEstado

    // Holds the open bet id zero-padded to four digits: id 7 shows "0007". The close action parses
    // it back with toLongOrNull, giving 7.
    val pouleCodigoEstado = remember {
        mutableStateOf("")
    }
    var pouleCodigo by pouleCodigoEstado

    val erroOperacaoEstado = remember {
        mutableStateOf("")
    }
    var erroOperacao by erroOperacaoEstado

    val salvandoEstado = remember {
        mutableStateOf(false)
    }
    var salvando by salvandoEstado

    // Starts true so saving is blocked until the LaunchedEffect finishes. There is no separate
    // holder because it is never passed to CentenaGravacao.
    var carregandoApostaEmCurso by remember {
        mutableStateOf(true)
    }

    // Keyed on Unit, so it runs once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) {
        carregandoApostaEmCurso = true

        // In edit mode the footer is filled from the intent (one item, valorTotalInicial) with no
        // server call. pouleCodigo stays empty, and the close-poule button is hidden in this mode
        // anyway.
        if (modoEdicao) {
            possuiApostaEmCurso = true
            quantidadeApostasEmCurso = 1
            totalApostaEmCurso = valorTotalInicial
            carregandoApostaEmCurso = false
            return@LaunchedEffect
        }

        // Suspends until the activity's load returns. That load catches its own errors, so loading
        // always ends below.
        val apostaEmCurso = onCarregarAposta()

        if (apostaEmCurso.existe) {
            possuiApostaEmCurso = true
            quantidadeApostasEmCurso = apostaEmCurso.quantidadeItens
            totalApostaEmCurso = apostaEmCurso.valor
            pouleCodigo = apostaEmCurso.apostaId
                .toString()
                .padStart(4, '0')
        } else {
            possuiApostaEmCurso = false
            quantidadeApostasEmCurso = 0
            totalApostaEmCurso = 0.0
            pouleCodigo = ""
        }

        carregandoApostaEmCurso = false
    }

    // Input filters already allow only digits. NORMAL and CASA need exactly three: "12" and "1234"
    // both fail. INVERTIDA accepts 3 to 15 digits.
    val numeroValido = when (tipoSelecionado) {
        "NORMAL",
        "CASA" -> numero.length == 3

        "INVERTIDA" -> numero.length in 3..15

        else -> false
    }

    // The casa is checked only for the CASA type; other types ignore the field.
    val casasValidas = when (tipoSelecionado) {
        "CASA" -> validarCasasCentena(casas)
        else -> true
    }

    val premioValido =
        premioDo in 1..10 &&
                premioAo in 1..10 &&
                premioDo <= premioAo

    // Accepts either decimal mark: "12,50" and "12.50" both give 12.5. A thousands separator such
    // as "1.234,50" becomes "1.234.50", which does not parse, so the value counts as invalid.
    val valorApostaNumero = valorAposta
        .replace(",", ".")
        .toDoubleOrNull()

    val valorApostaValido =
        valorApostaNumero != null &&
                valorApostaNumero > 0.0

    // Saving is also blocked while a save or the initial load is running, which keeps a second tap
    // from starting a parallel save.
    val podeSalvarJogo =
        numeroValido &&
                casasValidas &&
                premioValido &&
                valorApostaValido &&
                !salvando &&
                !carregandoApostaEmCurso

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = if (modoEdicao) {
                    "Editar Centena"
                } else {
                    "Centena"
                },
                onVoltar = onVoltar
            )
        },

        bottomBar = {
            BichoManiaPouleFooter(
                possuiAposta = possuiApostaEmCurso,
                poule = pouleCodigo,
                totalAposta = totalApostaEmCurso,
                quantidadeItens = quantidadeApostasEmCurso,
                modoEdicao = modoEdicao,
                formularioValido = podeSalvarJogo,
                gravando = salvando,
                carregandoAposta = carregandoApostaEmCurso,
                mostrarNovoTipo = !modoEdicao,
                textoBotaoAdicionar = "Adicionar",
                textoBotaoSalvar = "Salvar",
                textoBotaoNovoTipo = "Novo tipo",
                mostrarEncerrarPoule = possuiApostaEmCurso && !modoEdicao,
                modifier = Modifier.padding(
                    horizontal = when (tipoTela) {
                        TipoTela.CELULAR -> 10.dp
                        TipoTela.TABLET -> 32.dp
                        TipoTela.TABLET_GRANDE -> 48.dp
                    },
                    vertical = 7.dp
                ),
                onAdicionarOuSalvar = {
                    val valor = valorApostaNumero

                    if (valor != null) {
                        // The coroutine belongs to this composition's scope, so leaving the screen
                        // cancels a save still in flight.
                        scope.launch {
                            // Hands over the state holders themselves, not their current values,
                            // so the returned action can read and update the live form and footer.
                            // The trailing () invokes that action inside the coroutine.
                            CentenaGravacao(
                                modoEdicao = modoEdicao,
                                onEditar = onEditar,
                                valor = valor,
                                onConfirmar = onConfirmar,
                                context = context,
                                onNovoTipo = onNovoTipo,
                                gravando = salvandoEstado,
                                mensagemErro = erroOperacaoEstado,
                                numero = numeroEstado,
                                casasTexto = casasEstado,
                                doPremio = premioDoEstado,
                                aoPremio = premioAoEstado,
                                tipoSelecionado = tipoSelecionadoEstado,
                                dividirValor = dividirValorEstado,
                                possuiAposta = possuiApostaEmCursoEstado,
                                quantidadeApostas = quantidadeApostasEmCursoEstado,
                                totalAposta = totalApostaEmCursoEstado,
                                poule = pouleCodigoEstado,
                                valorTexto = valorApostaEstado
                            )()
                        }
                    }
                },
                onNovoTipo = {
                    onNovoTipo()
                },
                onEncerrarPoule = {
                    val idApostaAtual = pouleCodigo.toLongOrNull() ?: 0L

                    if (idApostaAtual > 0L) {
                        onEncerrarPoule(idApostaAtual)
                    }
                }
            )
        },

        containerColor = corFundo,

        content = { paddingValues ->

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
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(
                        modifier = Modifier.height(6.dp)
                    )

                    // Shown while the initial bet load is still running.
                    if (carregandoApostaEmCurso) {
                        BichoManiaLoadingState(
                            mensagem = "Carregando Poule em andamento..."
                        )

                        Spacer(
                            modifier = Modifier.height(
                                BichoManiaDimens.espacoS
                            )
                        )
                    }

                    // The message depends on the mode, matching the footer's Salvar/Adicionar
                    // wording.
                    if (salvando) {
                        BichoManiaProcessingState(
                            mensagem = if (modoEdicao) {
                                "Salvando alterações..."
                            } else {
                                "Adicionando jogo à Poule..."
                            }
                        )

                        Spacer(
                            modifier = Modifier.height(
                                BichoManiaDimens.espacoS
                            )
                        )
                    }

                    // The item count comes from the loaded bet, or is 1 in edit mode.
                    BichoManiaApostaExtracaoCard(
                        nomeExtracao = nomeExtracao,
                        dataHoraExtracao = dataHoraExtracao,
                        quantidadeItens = quantidadeApostasEmCurso
                    )

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoS
                        )
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Switching to Normal clears the casa and cuts a longer invertida number
                        // to three digits, so "123456" becomes "123" and stays valid.
                        BichoManiaTipoApostaCard(
                            titulo = "Normal",
                            icone = Icons.Default.Numbers,
                            selecionado = tipoSelecionado == "NORMAL",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "NORMAL"
                                casas = ""

                                if (numero.length > 3) {
                                    numero = numero.take(3)
                                }
                            }
                        )

                        // Casa keeps any casa already typed but cuts the number to three digits
                        // like Normal does.
                        BichoManiaTipoApostaCard(
                            titulo = "Casa",
                            icone = Icons.Default.Home,
                            selecionado = tipoSelecionado == "CASA",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "CASA"

                                if (numero.length > 3) {
                                    numero = numero.take(3)
                                }
                            }
                        )

                        // Invertida clears the casa. The number stays as it is, since any three to
                        // fifteen digits are accepted.
                        BichoManiaTipoApostaCard(
                            titulo = "Invertida",
                            icone = Icons.Default.Shuffle,
                            selecionado = tipoSelecionado == "INVERTIDA",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "INVERTIDA"
                                casas = ""
                            }
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoS
                        )
                    )

                    if (tipoSelecionado == "CASA") {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A change is accepted whole or not at all: any non-digit or a fourth
                            // digit leaves the old text, so pasting "12a" changes nothing. An
                            // empty field is not flagged as an error.
                            OutlinedTextField(
                                value = numero,
                                onValueChange = { novoValor ->
                                    if (
                                        novoValor.length <= 3 &&
                                        novoValor.all { it.isDigit() }
                                    ) {
                                        numero = novoValor
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                label = {
                                    Text(
                                        text = "Centena",
                                        style = BichoManiaTypography.label,
                                        color = corTextoSecundario
                                    )
                                },
                                placeholder = {
                                    Text(
                                        text = "000",
                                        color = corTextoSecundario,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                },
                                isError = numero.isNotBlank() && !numeroValido,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number
                                ),
                                textStyle = MaterialTheme.typography.bodyLarge.copy(
                                    color = corTexto,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )

                            // Allows up to two digits, but only "2", "4", "6", "8" or "00" pass
                            // validarCasasCentena. "0" or "02" show as errors while typed.
                            OutlinedTextField(
                                value = casas,
                                onValueChange = { novoValor ->
                                    if (
                                        novoValor.length <= 2 &&
                                        novoValor.all { it.isDigit() }
                                    ) {
                                        casas = novoValor
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                label = {
                                    Text(
                                        text = "Casa",
                                        style = BichoManiaTypography.label,
                                        color = corTextoSecundario
                                    )
                                },
                                placeholder = {
                                    Text(
                                        text = "2, 4, 6, 8 ou 00",
                                        color = corTextoSecundario,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                },
                                isError = casas.isNotBlank() && !casasValidas,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number
                                ),
                                textStyle = MaterialTheme.typography.bodyLarge.copy(
                                    color = corTexto,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )
                        }
                    } else {
                        // The length limit follows the current type: 15 digits for INVERTIDA, 3
                        // otherwise.
                        OutlinedTextField(
                            value = numero,
                            onValueChange = { novoValor ->
                                val tamanhoMaximo = if (
                                    tipoSelecionado == "INVERTIDA"
                                ) {
                                    15
                                } else {
                                    3
                                }

                                if (
                                    novoValor.length <= tamanhoMaximo &&
                                    novoValor.all { it.isDigit() }
                                ) {
                                    numero = novoValor
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            label = {
                                Text(
                                    text = if (
                                        tipoSelecionado == "INVERTIDA"
                                    ) {
                                        "Centena Invertida"
                                    } else {
                                        "Centena"
                                    },
                                    color = corTextoSecundario,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            },
                            placeholder = {
                                Text(
                                    text = if (
                                        tipoSelecionado == "INVERTIDA"
                                    ) {
                                        "De 3 até 15 dígitos"
                                    } else {
                                        "000 a 999"
                                    },
                                    color = corTextoSecundario,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            isError = numero.isNotBlank() && !numeroValido,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number
                            ),
                            textStyle = MaterialTheme.typography.bodyLarge.copy(
                                color = corTexto,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoXS
                        )
                    )

                    // Each prize change is accepted only if it keeps premioDo ≤ premioAo. With a
                    // range of 3..5, picking 7 as the start is ignored until the end is raised
                    // first.
                    BichoManiaApostaValoresSection(
                        dividirValor = dividirValor,
                        premioDo = premioDo,
                        premioAo = premioAo,
                        valorTexto = valorAposta,
                        valorValido = valorApostaValido,
                        onDividirValorChange = { dividirValor = it },
                        onPremioDoChange = {
                            if (it <= premioAo) {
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

                    // Error text is filled by the save flow and shown under the values, titled
                    // according to the mode.
                    if (erroOperacao.isNotBlank()) {
                        Spacer(
                            modifier = Modifier.height(8.dp)
                        )

                        BichoManiaErrorState(
                            mensagem = erroOperacao,
                            titulo = if (modoEdicao) {
                                "Não foi possível salvar o jogo"
                            } else {
                                "Não foi possível adicionar o jogo"
                            }
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoM
                        )
                    )
                }
            }
        }
    )
}

/**
 * Exact string match with no trimming or number parsing, so " 2", "02" and "0" are all rejected.
 */
fun validarCasasCentena(
    texto: String
): Boolean {

    return texto == "2" ||
            texto == "4" ||
            texto == "6" ||
            texto == "8" ||
            texto == "00"
}

/**
 * Renders the screen for the layout preview inside the app theme, so colours and typography match
 * the running app.
 */
@Composable
@Preview(showBackground = true)
fun CentenaScreenPreview() {

    BichoManiaTheme {
        ComposableSingletonsCentenaActivityKt.previewCentena()
    }
}
