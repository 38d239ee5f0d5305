/*
 * Hosts a form for entering or editing a "Milhar" bet for one extraction and sends it to the
 * server. The activity reads the extraction and any edit data from its launching Intent, stops on
 * a non-positive extraction id, and gives MilharScreen suspend callbacks that call the API.
 * MilharScreen holds all form and bet-summary state, loads the open bet once on start unless
 * editing, re-checks every field on each recomposition, and on submit hands its state holders to
 * gravarAposta. apostaIdAtual links loading and adding: carregarApostaEmCurso sets it from the
 * server, and gravarMilhar sends it and then updates it from the reply, so later additions join
 * the same bet.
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
import androidx.compose.foundation.layout.widthIn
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
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.rememberCoroutineScope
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

/**
 * Each screen instance is bound to one extraction (extracaoDataId). In edit mode it is also bound
 * to one bet item (apostaId, apostaItemId), all taken from the Intent once in onCreate.
 */
class MilharActivity : ComponentActivity() {

    /**
     * Id of the open bet that new games are added to. A value of 0 means no bet is known yet, and
     * it is sent that way in ApostaRequest. Only carregarApostaEmCurso and gravarMilhar write it;
     * editarMilhar uses the ids from the Intent instead.
     */
    private var apostaIdAtual: Long = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        val sessionManager = SessionManager(this)
        val nomeUsuario = sessionManager.getNome()

        // A missing extra reads as 0L, which the check below rejects.
        val extracaoDataId = intent.getLongExtra("extracaoDataId", 0L)
        val nomeExtracao = intent.getStringExtra("nomeExtracao") ?: ""
        val dataHoraExtracao = intent.getStringExtra("dataHoraExtracao") ?: ""

        // Edit-mode extras. Missing ids default to 0, which editarMilhar rejects with "Dados da
        // edição inválidos." before any request is made.
        val modoEdicao = intent.getBooleanExtra("modoEdicao", false)
        val apostaIdEdicao = intent.getLongExtra("apostaId", 0L)
        val apostaItemIdEdicao = intent.getLongExtra("apostaItemId", 0L)
        // Defaults to 1, which MilharScreen maps to "NORMAL". Any id other than 2 or 3 also ends
        // up as "NORMAL".
        val tipoJogoIdInicial = intent.getIntExtra("tipoJogoId", 1)
        val numero1Inicial = intent.getStringExtra("numero1") ?: ""
        val casasIniciais = intent.getStringExtra("casas") ?: ""

        // The defaults 1 and 10 fill the widest range that MilharScreen's premiosValidos accepts.
        val premioDoInicial = intent.getIntExtra("premioDo", 1)
        val premioAoInicial = intent.getIntExtra("premioAo", 10)
        val valorApostaInicial = intent.getDoubleExtra("valorAposta", 0.0)
        // valorTotal is only used in edit mode, where it seeds the footer total instead of loading
        // the open bet.
        val valorTotalInicial = intent.getDoubleExtra("valorTotal", 0.0)
        val dividirValorInicial = intent.getBooleanExtra("dividirValor", false)

        // This runs before setContent, so an invalid extraction never shows the form and never
        // reaches the API.
        if (extracaoDataId <= 0) {
            Toast.makeText(
                this,
                "Extração inválida.",
                Toast.LENGTH_LONG
            ).show()
            finish()
            return
        }

        // The lambdas below capture extracaoDataId and the edit ids read above. The screen never
        // sees those ids; it only passes back the form values.
        setContent {
            BichoManiaTheme {
                MilharScreen(
                    nomeUsuario = nomeUsuario,
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    modoEdicao = modoEdicao,
                    tipoJogoIdInicial = tipoJogoIdInicial,
                    numeroInicial = numero1Inicial,
                    casasInicial = casasIniciais,
                    premioDoInicial = premioDoInicial,
                    premioAoInicial = premioAoInicial,
                    valorApostaInicial = valorApostaInicial,
                    valorTotalInicial = valorTotalInicial,
                    dividirValorInicial = dividirValorInicial,
                    onVoltar = { finish() },
                    onNovoTipo = { finish() },
                    onEncerrarPoule = { apostaId ->
                        if (apostaId > 0) {
                            // The id comes from the screen's zero-padded poule text parsed back to
                            // Long, and only positive values get here. This activity is not
                            // finished, so going back returns to the form.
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
                    onCarregarAposta = {
                        carregarApostaEmCurso(extracaoDataId)
                    },
                    onConfirmar = { numero1, tipoJogo, valor, premioDo, premioAo, casas, dividir ->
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
                    onEditar = { numero1, tipoJogo, valor, premioDo, premioAo, casas, dividir ->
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
     * Queries the server for the bet already open on this extraction. A filled ApostaEmCurso is
     * returned only when the reply is successful, has a body, and has both sucesso and existe set.
     * A blank authorization, an HTTP error, a null body or an exception all give the default
     * ApostaEmCurso(). As a side effect it sets apostaIdAtual, which the next gravarMilhar sends.
     */
    private suspend fun carregarApostaEmCurso(
        extracaoDataId: Long
    ): ApostaEmCurso {

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        // Without a session token the request is skipped, and apostaIdAtual stays as it was.
        if (authorization.isBlank()) {
            return ApostaEmCurso()
        }

        return try {

            val response = RetrofitClient.api.obterApostaAberta(
                authorization = authorization,
                extracaoDataId = extracaoDataId
            )

            // On an HTTP error, apostaIdAtual is left unchanged.
            if (response.isSuccessful.not()) {
                ApostaEmCurso()
            } else {

                val body = response.body()

                if (body == null) {
                    ApostaEmCurso()
                } else if (body.sucesso && body.existe) {

                    // A missing id becomes 0, so the next add is sent as a new bet.
                    apostaIdAtual = body.apostaId ?: 0

                    ApostaEmCurso(
                        existe = true,
                        apostaId = body.apostaId ?: 0,
                        valor = body.valor ?: 0.0,
                        quantidadeItens = body.quantidadeItens ?: 0
                    )

                } else {
                    // No open bet on the server, so reset to 0 and the next save creates a new
                    // bet. A failure reply keeps the id.
                    if (body.sucesso) apostaIdAtual = 0
                    ApostaEmCurso()
                }
            }

        } catch (_: Exception) {
            // Network and parsing failures are swallowed here, so the screen shows "no open bet"
            // while apostaIdAtual keeps its last value.
            ApostaEmCurso()
        }
    }

    /**
     * Adds one game to the open bet, or starts a new bet when apostaIdAtual is 0. The result
     * reports success, server-side refusal, HTTP errors and exceptions from the call as a
     * ResultadoGravacaoAposta with a message. Only a successful reply can change apostaIdAtual.
     */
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

        // This reverses MilharScreen's id-to-type mapping. For example, "INVERTIDA" becomes 2. An
        // unknown string gives 0 and is rejected before the network is touched.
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

        val sessionManager = SessionManager(this)
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {

            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        try {

            // Milhar uses only numero1, so numero2 and numero3 are always null. A blank casas is
            // sent as null; NORMAL and INVERTIDA clear it in the form, so only CASA sends a value.
            val response = RetrofitClient.api.criarAposta(
                authorization = authorization,
                request = ApostaRequest(
                    apostaId = apostaIdAtual,
                    extracaoDataId = extracaoDataId,
                    tipoJogoId = tipoJogoIdApi,
                    numero1 = numero1,
                    numero2 = null,
                    numero3 = null,
                    casas = casas.ifBlank { null },
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorAposta = valor,
                    dividirValor = dividirValor
                )
            )

            if (response.isSuccessful) {

                val body = response.body()

                if (body != null && body.sucesso) {

                    val idRetornado = body.apostaId ?: 0

                    // Only a positive returned id replaces the current one. A reply without an id
                    // keeps the bet that was already in use. If neither exists, the result carries
                    // apostaId 0.
                    if (idRetornado > 0) {
                        apostaIdAtual = idRetornado
                    }

                    return ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = apostaIdAtual,
                        valorItem = body.valorItem ?: 0.0,
                        valorAposta = body.valorAposta ?: 0.0
                    )

                } else {

                    return ResultadoGravacaoAposta(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Resposta inválida do servidor."
                    )
                }

            } else {

                // The error body can be read only once. Its trimmed text is used, with "" standing
                // in for a missing body. Example: a 500 reply with an empty body becomes "HTTP 500
                // - " followed by the status message.
                val erro = response.errorBody()
                    ?.string()
                    ?.trim()
                    .orEmpty()

                val mensagem = if (erro.isBlank()) {
                    "HTTP ${response.code()} - ${response.message()}"
                } else {
                    // A JSON body such as {"mensagem":"X"} yields "X". JSON without that key falls
                    // back to the raw text. A non-JSON body throws, and the raw text is returned
                    // below.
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

            // Some exceptions carry no message, so the class name, such as SocketTimeoutException,
            // is shown instead.
            return ResultadoGravacaoAposta(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: e.javaClass.simpleName}"
            )
        }
    }

    /**
     * Replaces one existing bet item, identified by the ids from the Intent. It validates the ids
     * and the type, computes the item total locally and maps the reply in the same way as
     * gravarMilhar. It never reads or writes apostaIdAtual.
     */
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

        // This check comes first, so a missing edit extra fails without reading the session.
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

        // With premioDo = 1 and premioAo = 5 this gives 5 prizes. In the form, podeConfirmar
        // requires 1 ≤ premioDo ≤ premioAo ≤ 10, which keeps the count between 1 and 10.
        val quantidadePremios = premioAo - premioDo + 1

        // Sem divisão, o valor vale para cada prêmio do intervalo
        val valorTotal = if (dividirValor) {
            // Example: valor 2.0 over prizes 1 to 5 gives valorTotal 2.0 when divided and 10.0
            // when not.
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

        try {

            val response = RetrofitClient.api.editarItemAposta(
                authorization = authorization,
                request = EditarApostaItemRequest(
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

                    // valorItem is the locally computed valorTotal, not a server value. The bet
                    // total comes from body.valor, while gravarMilhar reads body.valorAposta.
                    // apostaId falls back to the id that was sent.
                    return ResultadoGravacaoAposta(
                        sucesso = true,
                        mensagem = body.mensagem,
                        apostaId = body.apostaId ?: apostaId,
                        valorItem = valorTotal,
                        valorAposta = body.valor ?: 0.0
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

/**
 * Stateless toward the network: all I/O goes through the suspend callbacks, so the preview can
 * pass stubs. The initial parameters are read only when each remember block first runs, so later
 * changes to them do not reset the form.
 */
@Composable
fun MilharScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 1,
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
        numeroAposta: String,
        tipoJogo: String,
        valorAposta: Double,
        premioDo: Int,
        premioAo: Int,
        casas: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta,
    onEditar: suspend (
        numeroAposta: String,
        tipoJogo: String,
        valorAposta: Double,
        premioDo: Int,
        premioAo: Int,
        casas: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta
) {
    // The theme colours are read once per composition and reused by the fields and labels below.
    val corFundo = MaterialTheme.colorScheme.background
    val corTexto = MaterialTheme.colorScheme.onBackground
    val corSecundaria = MaterialTheme.colorScheme.onSurfaceVariant

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // The screen size class chooses the footer's maximum width and horizontal padding.
    val tela = obterTipoTela()

    // This is the reverse of the activity's type-to-id mapping. An id of 1, or any unknown id,
    // starts as "NORMAL".
    val tipoEstado = remember {
        mutableStateOf(
            when (tipoJogoIdInicial) {
                2 -> "INVERTIDA"
                3 -> "CASA"
                else -> "NORMAL"
            }
        )
    }
    var tipo by tipoEstado
    // Each value is kept as an explicit state holder as well as a delegated var. The holders are
    // handed to gravarAposta, which can read and write them from its coroutine while the
    // composable reads them through the vars.
    val numeroEstado = remember { mutableStateOf(numeroInicial) }
    var numero by numeroEstado
    val casasEstado = remember { mutableStateOf(casasInicial) }
    var casas by casasEstado

    // The pt-BR locale formats with a decimal comma, so 12.5 shows as "12,50". Zero or less starts
    // empty and therefore invalid.
    val valorApostaEstado = remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }
    var valorAposta by valorApostaEstado
    val dividirEstado = remember { mutableStateOf(dividirValorInicial) }
    var dividir by dividirEstado

    val premioDoEstado = remember { mutableIntStateOf(premioDoInicial) }
    var premioDo by premioDoEstado
    val premioAoEstado = remember { mutableIntStateOf(premioAoInicial) }
    var premioAo by premioAoEstado

    // The values from here to salvando describe the bet summary and save status shown in the
    // footer and messages. They are filled by the load effect and passed to gravarAposta.
    val possuiApostaEstado = remember { mutableStateOf(false) }
    var possuiAposta by possuiApostaEstado
    val quantidadeEstado = remember { mutableIntStateOf(0) }
    var quantidade by quantidadeEstado
    val totalEstado = remember { mutableDoubleStateOf(0.0) }
    var total by totalEstado
    val pouleEstado = remember { mutableStateOf("") }
    var poule by pouleEstado
    val erroEstado = remember { mutableStateOf("") }
    var erro by erroEstado
    val salvandoEstado = remember { mutableStateOf(false) }
    var salvando by salvandoEstado
    // Starts true so that podeConfirmar stays false until the effect below finishes. It is a plain
    // delegated var because gravarAposta does not receive it.
    var carregando by remember { mutableStateOf(true) }

    // Em edição os totais vêm dos parâmetros; caso contrário, carrega a Poule em andamento.
    LaunchedEffect(Unit) {
        carregando = true
        if (modoEdicao) {
            possuiAposta = true
            // Edit mode counts just the one item being edited. poule stays "", so the close-poule
            // action has no id to send.
            quantidade = 1
            total = valorTotalInicial
            carregando = false
            return@LaunchedEffect
        }
        // This suspends inside the effect's coroutine. If the screen leaves composition, the call
        // is cancelled with it.
        val dados = onCarregarAposta()
        if (dados.existe) {
            possuiAposta = true
            quantidade = dados.quantidadeItens
            total = dados.valor
            // padStart pads short ids to four digits, so 7 becomes "0007", while 12345 stays
            // "12345". The close-poule handler parses this text back, and "0007" becomes 7.
            poule = dados.apostaId.toString().padStart(4, '0')
        } else {
            possuiAposta = false
            quantidade = 0
            total = 0.0
            poule = ""
        }
        carregando = false
    }

    // Recomputed on every recomposition. NORMAL and CASA need exactly 4 digits, so "123" is
    // invalid. INVERTIDA accepts 4 to 15 digits.
    val numeroValido = when (tipo) {
        "NORMAL", "CASA" -> numero.length == 4
        "INVERTIDA" -> numero.length in 4..15
        else -> false
    }

    // The casa is only checked for CASA. The other types clear it when selected.
    val casasValido = if (tipo == "CASA") validarCasas(casas) else true

    val premiosValidos = premioDo in 1..10 && premioAo in 1..10 && premioDo <= premioAo

    // A comma is read as the decimal point, so "12,50" gives 12.5. "1.234,50" becomes "1.234.50",
    // which fails to parse and leaves the value invalid.
    val valorNumero = valorAposta.replace(",", ".").toDoubleOrNull()
    val valorValido = valorNumero != null && valorNumero > 0

    // Blocks confirmation while a save or the initial load is running, which stops a game being
    // added before apostaIdAtual is known.
    val podeConfirmar = numeroValido && casasValido && premiosValidos && valorValido && !salvando && !carregando

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario,
                tituloTela = if (modoEdicao) "Editar Milhar" else "Milhar",
                onVoltar = onVoltar
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                // The footer's width is capped per screen size: 720, 1000 or 1180 dp. The
                // close-poule action is offered only when a bet exists outside edit mode.
                BichoManiaPouleFooter(
                    possuiAposta,
                    poule,
                    total,
                    Modifier
                        .widthIn(
                            max = when (tela) {
                                TipoTela.CELULAR -> 720.dp
                                TipoTela.TABLET -> 1000.dp
                                TipoTela.TABLET_GRANDE -> 1180.dp
                            }
                        )
                        .padding(
                            horizontal = if (tela == TipoTela.CELULAR) 10.dp else 20.dp,
                            vertical = 7.dp
                        ),
                    quantidade,
                    modoEdicao,
                    podeConfirmar,
                    salvando,
                    carregando,
                    !modoEdicao,
                    "Adicionar",
                    "Salvar",
                    "Novo tipo",
                    mostrarEncerrarPoule = possuiAposta && !modoEdicao,
                    onAdicionarOuSalvar = {
                        val valorDouble = valorNumero ?: return@BichoManiaPouleFooter

                        scope.launch {
                            // valorNumero is the value captured at the last recomposition; if it
                            // is null, the handler returns before launching. The state holders let
                            // gravarAposta update the form, summary and error from inside the
                            // coroutine.
                            gravarAposta(
                                modoEdicao = modoEdicao,
                                onEditar = onEditar,
                                valor = valorDouble,
                                onConfirmar = onConfirmar,
                                context = context,
                                onNovoTipo = onNovoTipo,
                                gravando = salvandoEstado,
                                mensagemErro = erroEstado,
                                numero = numeroEstado,
                                casasTexto = casasEstado,
                                doPremio = premioDoEstado,
                                aoPremio = premioAoEstado,
                                tipoSelecionado = tipoEstado,
                                dividirValor = dividirEstado,
                                possuiAposta = possuiApostaEstado,
                                quantidadeApostas = quantidadeEstado,
                                totalAposta = totalEstado,
                                poule = pouleEstado,
                                valorTexto = valorApostaEstado
                            )
                        }
                    },
                    onNovoTipo = { onNovoTipo() },
                    onEncerrarPoule = {
                        poule.toLongOrNull()?.takeIf { it > 0 }?.let(onEncerrarPoule)
                    }
                )
            }
        },
        containerColor = corFundo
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
                // Each status block below is shown only while its flag is true. Both can appear at
                // once.
                Spacer(Modifier.height(6.dp))

                if (carregando) {
                    BichoManiaLoadingState(mensagem = "Carregando Poule em andamento...")
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                if (salvando) {
                    BichoManiaProcessingState(
                        mensagem = if (modoEdicao) "Salvando alterações..." else "Adicionando jogo à Poule..."
                    )
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                // The game count shown here is the same quantidade shown in the footer.
                BichoManiaApostaExtracaoCard(nomeExtracao, dataHoraExtracao, quantidade)

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                // The three cards share the row width equally through weight(1f).
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Selecting NORMAL clears casas and shortens a longer INVERTIDA entry to 4
                    // digits. For example, "123456" becomes "1234".
                    BichoManiaTipoApostaCard(
                        titulo = "Normal",
                        icone = Icons.Default.Numbers,
                        selecionado = tipo == "NORMAL",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "NORMAL"
                            casas = ""
                            if (numero.length > 4) numero = numero.take(4)
                        }
                    )

                    // CASA keeps any casa already typed, and shortens the number in the same way
                    // as NORMAL.
                    BichoManiaTipoApostaCard(
                        titulo = "Casa",
                        icone = Icons.Default.Home,
                        selecionado = tipo == "CASA",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "CASA"
                            if (numero.length > 4) numero = numero.take(4)
                        }
                    )

                    // INVERTIDA keeps the number, because 4 digits is already within 4 to 15. It
                    // only clears the casa.
                    BichoManiaTipoApostaCard(
                        titulo = "Invertida",
                        icone = Icons.Default.Shuffle,
                        selecionado = tipo == "INVERTIDA",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "INVERTIDA"
                            casas = ""
                        }
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                // This style is shared by every text field, so all of them look the same.
                val estiloCampo = MaterialTheme.typography.bodyLarge.copy(
                    color = corTexto,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // CASA shows the number and the casa side by side. The other types show a single
                // full-width number field.
                if (tipo == "CASA") {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // An edit is rejected as a whole when it has more than 4 characters or any
                        // non-digit. For example, pasting "12a4" leaves the field unchanged.
                        OutlinedTextField(
                            value = numero,
                            onValueChange = {
                                if (it.length <= 4 && it.all { c -> c.isDigit() }) numero = it
                            },
                            modifier = Modifier.weight(1f),
                            textStyle = estiloCampo,
                            label = {
                                Text("Milhar", color = corSecundaria, style = BichoManiaTypography.label)
                            },
                            placeholder = {
                                Text("0000", color = corSecundaria, style = BichoManiaTypography.corpoPequeno)
                            },
                            isError = numero.isNotBlank() && !numeroValido,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )

                        // Up to two digits can be typed, but validarCasas accepts only a few
                        // values. So "0" or "10" can be entered but are marked as errors.
                        OutlinedTextField(
                            value = casas,
                            onValueChange = {
                                if (it.length <= 2 && it.all { c -> c.isDigit() }) casas = it
                            },
                            modifier = Modifier.weight(1f),
                            textStyle = estiloCampo,
                            label = {
                                Text("Casa", color = corSecundaria, style = BichoManiaTypography.label)
                            },
                            placeholder = {
                                Text(
                                    "2, 4, 6, 8 ou 00",
                                    color = corSecundaria,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            isError = casas.isNotBlank() && !casasValido,
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                            singleLine = true
                        )
                    }
                } else {
                    // The length limit follows the current type: 15 for INVERTIDA, 4 otherwise. A
                    // switch to NORMAL or CASA trims the number in the card handlers above.
                    OutlinedTextField(
                        value = numero,
                        onValueChange = {
                            val limite = if (tipo == "INVERTIDA") 15 else 4
                            if (it.length <= limite && it.all { c -> c.isDigit() }) numero = it
                        },
                        modifier = Modifier.fillMaxWidth(),
                        textStyle = estiloCampo,
                        label = {
                            Text(
                                if (tipo == "INVERTIDA") "Milhar Invertida" else "Milhar",
                                color = corSecundaria,
                                style = BichoManiaTypography.label
                            )
                        },
                        placeholder = {
                            Text(
                                if (tipo == "INVERTIDA") "De 4 até 15 dígitos" else "0000 a 9999",
                                color = corSecundaria,
                                style = BichoManiaTypography.corpoPequeno
                            )
                        },
                        isError = numero.isNotBlank() && !numeroValido,
                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                        singleLine = true
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoXS))

                // The prize handlers refuse a start above the current end and an end below the
                // current start, so the range cannot invert here. The 1 to 10 bounds are enforced
                // only by premiosValidos.
                BichoManiaApostaValoresSection(
                    dividirValor = dividir,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorTexto = valorAposta,
                    valorValido = valorValido,
                    onDividirValorChange = { dividir = it },
                    onPremioDoChange = { novoValor -> if (novoValor <= premioAo) premioDo = novoValor },
                    onPremioAoChange = { novoValor -> if (novoValor >= premioDo) premioAo = novoValor },
                    onValorChange = { valorAposta = it }
                )

                // erro is written by gravarAposta through erroEstado. The title depends on the
                // mode.
                if (erro.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))
                    BichoManiaErrorState(
                        erro,
                        titulo = if (modoEdicao) "Não foi possível salvar o jogo"
                        else "Não foi possível adicionar o jogo"
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoM))
            }
        }
    }
}

/**
 * This renders the empty create-mode form. onCarregarAposta returns the default ApostaEmCurso, and
 * both save stubs report failure.
 */
@Preview(
    name = "MilharScreen - celular",
    showBackground = true,
    widthDp = 393,
    heightDp = 852,
    device = "spec:width=393dp,height=852dp,dpi=420"
)
@Composable
fun MilharScreenPreview() {
    BichoManiaTheme {
        MilharScreen(
            nomeUsuario = "",
            nomeExtracao = "",
            dataHoraExtracao = "",
            onVoltar = {},
            onNovoTipo = {},
            onEncerrarPoule = {},
            onCarregarAposta = { ApostaEmCurso() },
            onConfirmar = { _, _, _, _, _, _, _ -> ResultadoGravacaoAposta(false, "") },
            onEditar = { _, _, _, _, _, _, _ -> ResultadoGravacaoAposta(false, "") }
        )
    }
}

/**
 * An exact string match, so "02", "0" or "2 " is rejected. Blank input also fails, which is why
 * the CASA field only shows an error once it is non-blank.
 */
fun validarCasas(texto: String): Boolean {
    return texto == "2" || texto == "4" || texto == "6" || texto == "8" || texto == "00"
}
