/*
 * Runs the PIX payment step for one aposta: the activity reads apostaId from its intent, closes at
 * once when it is not positive, and otherwise hosts PagamentoScreen with suspend callbacks that
 * call the payment API with the session's authorization and turn HTTP errors and thrown exceptions
 * into a ResultadoPagamentoTela with sucesso = false. The screen creates the charge, then queries
 * its status, and keeps the result in remembered state that pagamentoColumnContent renders as
 * cards chosen by status code (0 pending, 1 paid, 2 cancelled, 3 expired). While the status is 0 a
 * polling effect re-queries every five seconds. A paid result or an EXTRACAO_ENCERRADA
 * cancellation sets a flag whose effect waits two or three seconds and then returns to
 * MainActivity. A retry after an error bumps a counter that keys the loading effect, and
 * generating a new PIX after expiry goes through a processing flag that ignores taps while it is
 * set.
 */
package br.com.syvitra

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccessTime
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Error
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Payments
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.api.PagamentoCriarRequest
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import java.util.Locale
import kotlin.math.max
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Hosts the payment screen for a single aposta. Its two suspend helpers are where the API is
 * called, and each reduces the Retrofit response to a ResultadoPagamentoTela, so the composables
 * only ever deal with that type.
 */
class PagamentoActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, so the callbacks handed to the screen can read the
     * name and authorization; any access before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        sessionManager = SessionManager(this)

        // A missing extra yields the default 0, which the check below treats the same as a
        // negative id.
        val apostaId = intent.getLongExtra("apostaId", 0)

        // Finishing before setContent means no API call is made for an invalid id; the return
        // keeps the rest of onCreate from running after finish().
        if (apostaId <= 0) {
            Toast.makeText(this, "Aposta inválida.", Toast.LENGTH_LONG).show()
            finish()
            return
        }

        // Every callback closes over the apostaId read from the intent. onVoltar and
        // onFinalizarFluxo both go to voltarMain, so a manual back press and the automatic exit
        // after a final outcome leave the screen the same way.
        setContent {
            BichoManiaTheme {
                PagamentoScreen(
                    nomeUsuario = sessionManager.getNome(),
                    apostaId = apostaId,
                    onFinalizarFluxo = {
                        voltarMain()
                    },
                    onCriarPagamento = {
                        criarPagamento(apostaId)
                    },
                    onConsultarStatus = {
                        consultarStatus(apostaId)
                    },
                    onVoltar = {
                        voltarMain()
                    }
                )
            }
        }
    }

    /**
     * With CLEAR_TOP, if MainActivity is already in the task, the activities above it, this one
     * included, are closed instead of a new copy being stacked on top; finish() closes this screen
     * in either case.
     */
    private fun voltarMain() {
        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        finish()
    }

    /**
     * Asks the server to create the PIX charge for apostaId. Whatever happens, the caller gets a
     * ResultadoPagamentoTela back: a filled one on success, or sucesso = false with a message the
     * screen can show as is.
     */
    private suspend fun criarPagamento(apostaId: Long): ResultadoPagamentoTela {
        val authorization = sessionManager.getAuthorization()

        // A blank authorization returns before any network call is made.
        if (authorization.isBlank()) {
            return ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.criarPagamento(
                authorization = authorization,
                request = PagamentoCriarRequest(apostaId = apostaId)
            )

            // Three failure shapes are told apart. A 2xx with a missing body or sucesso = false
            // uses the body's message or a fixed text. A non-2xx is read through
            // extrairMensagemErroPagamento. A thrown exception is reported with its own message.
            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    // Nullable fields are replaced with neutral values so the cards need no null
                    // checks. For example, a body with status and statusDescricao both null
                    // becomes status 0 with descricaoStatusPagamento(0) = "Pendente". The
                    // timestamps and motivo are not passed here, unlike in consultarStatus.
                    ResultadoPagamentoTela(
                        sucesso = true,
                        mensagem = body.mensagem,
                        pagamentoId = body.pagamentoId,
                        apostaId = body.apostaId,
                        poule = body.poule ?: "",
                        valor = body.valor ?: 0.0,
                        status = body.status ?: 0,
                        statusDescricao = body.statusDescricao
                            ?: descricaoStatusPagamento(body.status ?: 0),
                        pixCopiaCola = body.pixCopiaCola ?: "",
                        qrCodeBase64 = body.qrCodeBase64 ?: ""
                    )
                } else {
                    ResultadoPagamentoTela(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível gerar o PIX."
                    )
                }
            } else {
                // errorBody() may be null; the null then reaches extrairMensagemErroPagamento,
                // which answers with its generic text.
                ResultadoPagamentoTela(
                    sucesso = false,
                    mensagem = extrairMensagemErroPagamento(response.errorBody()?.string())
                )
            }
        } catch (e: Exception) {
            // For example, an exception whose message is "timeout" gives "Erro de comunicação:
            // timeout". A null message falls back to "erro desconhecido".
            ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: "erro desconhecido"}"
            )
        }
    }

    /**
     * Same contract and failure handling as criarPagamento, but it reads the current state of the
     * charge. It is the one of the two that fills motivo, the server timestamps the countdown card
     * needs, and dataPagamento.
     */
    private suspend fun consultarStatus(apostaId: Long): ResultadoPagamentoTela {
        val authorization = sessionManager.getAuthorization()

        if (authorization.isBlank()) {
            return ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.statusPagamento(
                authorization = authorization,
                apostaId = apostaId
            )

            if (response.isSuccessful) {
                val body = response.body()

                if (body != null && body.sucesso) {
                    // motivo is kept exactly as sent, so the "EXTRACAO_ENCERRADA" comparisons in
                    // the polling loop and in pagamentoColumnContent depend on the server's exact
                    // string.
                    ResultadoPagamentoTela(
                        sucesso = true,
                        mensagem = body.mensagem,
                        pagamentoId = body.pagamentoId,
                        apostaId = body.apostaId,
                        poule = body.poule ?: "",
                        valor = body.valor ?: 0.0,
                        status = body.status ?: 0,
                        statusDescricao = body.statusDescricao
                            ?: descricaoStatusPagamento(body.status ?: 0),
                        motivo = body.motivo,
                        dataHoraFechamento = body.dataHoraFechamento,
                        agoraTimestamp = body.agoraTimestamp,
                        fechamentoTimestamp = body.fechamentoTimestamp,
                        prazoPagamentoTimestamp = body.prazoPagamentoTimestamp,
                        pixCopiaCola = body.pixCopiaCola ?: "",
                        qrCodeBase64 = body.qrCodeBase64 ?: "",
                        dataPagamento = body.dataPagamento
                    )
                } else {
                    ResultadoPagamentoTela(
                        sucesso = false,
                        mensagem = body?.mensagem ?: "Não foi possível consultar o pagamento."
                    )
                }
            } else {
                ResultadoPagamentoTela(
                    sucesso = false,
                    mensagem = extrairMensagemErroPagamento(response.errorBody()?.string())
                )
            }
        } catch (e: Exception) {
            ResultadoPagamentoTela(
                sucesso = false,
                mensagem = "Erro de comunicação: ${e.message ?: "erro desconhecido"}"
            )
        }
    }

    // Uses the "mensagem" field of a JSON error body, or the raw body when it is not JSON.
    private fun extrairMensagemErroPagamento(erroBruto: String?): String {
        // Null, empty and whitespace-only bodies all get the same generic text.
        if (erroBruto.isNullOrBlank()) {
            return "Não foi possível realizar a operação."
        }

        return try {
            val json = JSONObject(erroBruto)
            // optString falls back to the raw body when the key is absent. For example,
            // {"mensagem":"Aposta encerrada"} yields "Aposta encerrada", while {"erro":"x"} yields
            // the whole JSON text.
            json.optString("mensagem", erroBruto)
        } catch (e: Exception) {
            // A body that is not a JSON object, such as an HTML page or a JSON array, makes the
            // JSONObject constructor throw, and it is then shown verbatim.
            erroBruto
        }
    }
}

/**
 * Stateful screen used by PagamentoActivity. It keeps loading, result, error and outcome flags in
 * remembered state and runs four effects: one loads the charge, two end the flow after a final
 * outcome, and one polls while the charge is pending.
 */
@Composable
fun PagamentoScreen(
    nomeUsuario: String,
    apostaId: Long,
    onVoltar: () -> Unit,
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    onFinalizarFluxo: () -> Unit
) {
    val fundoClaro = BichoManiaColors.fundoClaro
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts true, so the first frame shows the progress state instead of an empty body while the
    // loading effect runs.
    val carregando = remember { mutableStateOf(true) }
    val pagamento = remember { mutableStateOf<ResultadoPagamentoTela?>(null) }
    val mensagemErro = remember { mutableStateOf("") }
    // pagamentoConfirmado and apostaInvalidada are the keys of the two exit effects below; setting
    // either to true schedules the end of the flow.
    val pagamentoConfirmado = remember { mutableStateOf(false) }
    val apostaInvalidada = remember { mutableStateOf(false) }
    // Bumped by the retry action. Because it keys the loading effect, each increment cancels any
    // load still running and starts a new creation attempt.
    val contador = remember { mutableIntStateOf(0) }
    // The in-progress flag for generating a new PIX after expiry, shared with
    // pagamentoColumnContent and iniciarRegeneracaoPix.
    val regenerandoPix = remember { mutableStateOf(false) }
    val tela = obterTipoTela()

    // Runs on first composition and again whenever contador changes. It creates the charge and
    // only then queries its status. The query result is preferred because only it carries motivo
    // and the timestamps; if the query fails, the creation result is shown instead.
    LaunchedEffect(apostaId, contador.intValue) {
        carregando.value = true
        mensagemErro.value = ""

        val resultado = onCriarPagamento()

        // A failed creation skips the status query and leaves pagamento untouched. Because the
        // error branch comes before the result branch in the content, the error still wins over
        // any older result.
        if (!resultado.sucesso) {
            mensagemErro.value = resultado.mensagem
            carregando.value = false
            return@LaunchedEffect
        }

        val consulta = onConsultarStatus()
        pagamento.value = if (consulta.sucesso) consulta else resultado

        // A charge that is already paid (status 1) goes straight to the exit effect without
        // waiting for a poll.
        if (pagamento.value?.status == 1) {
            pagamentoConfirmado.value = true
        }

        mensagemErro.value = ""
        carregando.value = false
    }

    // Keyed on the flag, so it restarts when the flag flips. On true it waits 2 seconds, keeping
    // CardPagamentoConcluido on screen, and then ends the flow. If the composition is left first,
    // the delay is cancelled and onFinalizarFluxo is not called.
    LaunchedEffect(pagamentoConfirmado.value) {
        if (!pagamentoConfirmado.value) {
            return@LaunchedEffect
        }
        delay(2.seconds)
        onFinalizarFluxo()
    }

    // Same pattern for an aposta invalidated by the closing of the extraction, with a 3 second
    // wait while CardApostaInvalidada is shown.
    LaunchedEffect(apostaInvalidada.value) {
        if (!apostaInvalidada.value) {
            return@LaunchedEffect
        }
        delay(3.seconds)
        onFinalizarFluxo()
    }

    // Keyed on pagamentoId and status, so it restarts when a new charge arrives or the status
    // changes, and it returns at once unless the current result is pending. The loop writes
    // pagamento itself, so a status change it observes also restarts this effect, and the
    // restarted run then exits on the non-zero status.
    LaunchedEffect(pagamento.value?.pagamentoId, pagamento.value?.status) {
        val pagamentoAtual = pagamento.value ?: return@LaunchedEffect
        if (pagamentoAtual.status != 0) {
            return@LaunchedEffect
        }

        // Consulta o status a cada 5 segundos enquanto o pagamento estiver pendente.
        while (true) {
            // The delay comes first, so the first poll happens 5 seconds after the result is shown
            // rather than right after the loading effect's own query.
            delay(5.seconds)
            val consulta = onConsultarStatus()
            // Failed queries (blank session, refused request, network error) are skipped and
            // retried after the next delay. The last good result stays on screen, and the loop
            // ends only on a final status or when the effect is cancelled.
            if (!consulta.sucesso) {
                continue
            }
            pagamento.value = consulta
            if (consulta.status == 1) {
                pagamentoConfirmado.value = true
                break
            }
            // Order matters: this case must be tested before the generic 2 or 3 exit, or it would
            // stop polling without starting the timed return. For example, status 2 with motivo
            // "EXTRACAO_ENCERRADA" invalidates and leaves after 3 s. Status 2 with any other
            // motivo, or status 3, only stops polling and leaves the cancelled or expired card up.
            if (consulta.status == 2 && consulta.motivo == "EXTRACAO_ENCERRADA") {
                apostaInvalidada.value = true
                break
            }
            if (consulta.status == 2 || consulta.status == 3) {
                break
            }
        }
    }

    Scaffold(
        containerColor = fundoClaro,
        topBar = {
            PagamentoTopBar(
                nomeUsuario = nomeUsuario,
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->
        BichoManiaResponsiveContent(paddingValues = paddingValues) { tipoTelaConteudo ->
            // Read once so the null check below smart-casts it.
            val resultadoPagamento = pagamento.value

            // Branch order sets priority: loading hides everything, then an error message, then
            // the result. When none holds (not loading, no error, null result), nothing is drawn.
            when {
                carregando.value -> {
                    BichoManiaProcessingState(mensagem = "Gerando cobrança PIX...")
                }

                mensagemErro.value.isNotBlank() -> {
                    // Incrementing contador is enough for a retry, because the restarted loading
                    // effect itself sets carregando and clears the error.
                    BichoManiaErrorState(
                        mensagem = mensagemErro.value,
                        titulo = "Não foi possível gerar o pagamento",
                        onTentarNovamente = { contador.intValue += 1 },
                    )
                }

                resultadoPagamento != null -> {
                    // tela comes from obterTipoTela() at this level and sets the column spacing.
                    // onFinalizarFluxo is passed as onFechar, so the expired card's back button
                    // leaves the same way as the automatic exit.
                    pagamentoColumnContent(
                        tela, resultadoPagamento, scope, onCriarPagamento, onConsultarStatus, context, onFinalizarFluxo,
                        regenerandoPix,
                        pagamento,
                        pagamentoConfirmado, tipoTelaConteudo
                    )
                }
            }
        }
    }
}

/**
 * Header with the back action on the left and the user's name pushed to the right edge by the
 * weighted spacer.
 */
@Composable
private fun PagamentoTopBar(
    nomeUsuario: String,
    onVoltar: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(BichoManiaColors.fundoClaro)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        TextButton(onClick = onVoltar) {
            Text(
                text = "Voltar",
                color = BichoManiaColors.verdePrincipal,
                fontWeight = FontWeight.Black
            )
        }
        Spacer(Modifier.weight(1f))
        Text(
            text = nomeUsuario,
            color = BichoManiaColors.textoSecundario,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Overload that takes a subtitle and screen type from the caller and uses the shared top bar. It
 * declares no LaunchedEffect, so loading, polling and the timed exits are not handled here, and
 * onVoltar also serves as the close action of the expired card.
 */
@Composable
fun PagamentoScreen(
    subtitulo: String,
    tipoTela: TipoTela,
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    onVoltar: () -> Unit
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val carregando = remember { mutableStateOf(true) }
    val regenerandoPix = remember { mutableStateOf(false) }
    val pagamento = remember { mutableStateOf<ResultadoPagamentoTela?>(null) }
    val mensagemErro = remember { mutableStateOf("") }
    val pagamentoConfirmado = remember { mutableStateOf(false) }
    val contador = remember { mutableIntStateOf(0) }

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                subtitulo,
                tituloTela = "Pagamento",
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->

        when {
            carregando.value -> {
                // Phones get no extra horizontal padding; other screen types get 24 dp.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(horizontal = if (tipoTela == TipoTela.CELULAR) 0.dp else 24.dp),
                    contentAlignment = Alignment.Center
                ) {
                    BichoManiaProcessingState(
                        mensagem = "Gerando cobrança PIX..."
                    )
                }
            }

            // The action only increments contador. It does not clear this message or set
            // carregando.
            mensagemErro.value.isNotBlank() -> {
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(paddingValues)
                        .padding(12.dp),
                    contentAlignment = Alignment.TopCenter
                ) {
                    // Caps the error card at 720 dp on phones and 1100 dp otherwise, the same
                    // limits passed as maxWidthCelular and maxWidthTablet for the result below.
                    BichoManiaErrorState(
                        mensagem = mensagemErro.value,
                        modifier = Modifier
                            .fillMaxWidth()
                            .widthIn(max = if (tipoTela == TipoTela.CELULAR) 720.dp else 1100.dp),
                        titulo = "Não foi possível gerar o pagamento",
                        onTentarNovamente = { contador.intValue++ },
                    )
                }
            }

            else -> {
                // Read into a local so the null check smart-casts it; when the result is null,
                // this branch draws nothing.
                val resultadoPagamento = pagamento.value

                if (resultadoPagamento != null) {
                    BichoManiaResponsiveContent(
                        paddingValues = paddingValues,
                        maxWidthCelular = 720.dp,
                        maxWidthTablet = 1100.dp,
                        maxWidthTabletGrande = 1280.dp,
                        paddingHorizontalCelular = 12.dp,
                        paddingHorizontalTablet = 32.dp,
                        paddingHorizontalTabletGrande = 48.dp,
                    ) { tipoTelaConteudo ->
                        pagamentoColumnContent(
                            tipoTela, resultadoPagamento, scope, onCriarPagamento, onConsultarStatus, context, onVoltar,
                            regenerandoPix,
                            pagamento,
                            pagamentoConfirmado, tipoTelaConteudo
                        )
                    }
                }
            }
        }
    }
}

/**
 * Countdown card driven by a seconds value that the caller supplies; it does not tick by itself.
 * The overload called from pagamentoColumnContent takes millisecond timestamps instead.
 */
@Composable
fun CardTempoPagamento(
    segundosRestantes: Long,
    hojeFechado: Boolean
) {
    val minutos = segundosRestantes / 60
    val segundos = segundosRestantes % 60

    // %02d pads each part to two digits, so 65 seconds reads "01:05". Minutes are not capped, so
    // 3600 seconds reads "60:00".
    val tempoFormatado = String.format(Locale.getDefault(), "%02d:%02d", minutos, segundos)

    val cor = when {
        hojeFechado -> BichoManiaColors.erro
        // hojeFechado forces the error color whatever the time. Otherwise the 120 second boundary
        // is inclusive: 120 gets the warning color and 121 keeps the green.
        segundosRestantes <= 120L -> Color(0xFFE65100)
        else -> BichoManiaColors.verdeSecundario
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Default.AccessTime,
                contentDescription = null,
                modifier = Modifier.size(30.dp),
                tint = cor
            )

            Spacer(modifier = Modifier.size(10.dp))

            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "TEMPO RESTANTE PARA PAGAMENTO",
                    fontSize = 10.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor
                )

                Text(
                    text = tempoFormatado,
                    fontSize = 25.sp,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor
                )

                // At zero the hint line is dropped, leaving only the label and "00:00".
                if (segundosRestantes > 0) {
                    Text(
                        text = "Prazo máximo de 20 minutos ou até o fechamento da extração.",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.SemiBold,
                        color = BichoManiaColors.textoSecundario
                    )
                }
            }
        }
    }
}

/**
 * Wraps cardResumoPagamento in a white card and fixes its accent to the secondary green, so the
 * icon and the amount share that color.
 */
@Composable
fun CardResumoPagamento(dados: ResultadoPagamentoTela) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        cardResumoPagamento(BichoManiaColors.verdeSecundario, dados)
    }
}

/**
 * Holds a PIX text together with a ZXing QRCodeWriter.
 */
data class PixPagamento(
    val texto: String,
    val qrCodeWriter: com.google.zxing.qrcode.QRCodeWriter
)

// Content of the payment summary card: an icon, the poule and the amount.
@Composable
private fun ColumnScope.cardResumoPagamento(
    cor: Color,
    tela: ResultadoPagamentoTela
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(42.dp)
                .background(BichoManiaColors.verdeMuitoClaro, CircleShape),
            Alignment.Center
        ) {
            Icon(Icons.Default.Payments, null, tint = cor)
        }
        Spacer(Modifier.size(10.dp))
        Column(Modifier.weight(1f)) {
            Text(
                "POULE ${tela.poule}",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Text("Pagamento PIX", fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
        }
        Column(horizontalAlignment = Alignment.End) {
            Text("VALOR", fontSize = 9.sp, fontWeight = FontWeight.Bold)
            // For example, 12.5 becomes "R$ 12,50" through formatarMoedaPagamento, drawn in the
            // same cor as the icon.
            Text(
                formatarMoedaPagamento(tela.valor),
                color = cor,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
        }
    }
}

// ─── CARD STATUS ──────────────────────────────────────────────────────────────

@Composable
fun StatusPagamentoCard(status: Int, descricao: String) {
    // The three when blocks share one mapping: 1 gets the green look with a check icon, 2 and 3
    // get the error color and icon, and any other code, 0 included, falls to the pending look. For
    // example, status 3 with descricao "Expirado" shows the error icon on a 10% alpha error
    // background.
    val cor = when (status) {
        1    -> BichoManiaColors.verdeSecundario
        2, 3 -> BichoManiaColors.erro
        else -> BichoManiaColors.aviso
    }
    val fundo = when (status) {
        1    -> BichoManiaColors.verdeMuitoClaro
        2, 3 -> BichoManiaColors.erro.copy(alpha = 0.1f)
        else -> BichoManiaColors.aviso.copy(alpha = 0.12f)
    }
    val icone = when (status) {
        1    -> Icons.Filled.CheckCircle
        2, 3 -> Icons.Filled.Error
        else -> Icons.Filled.HourglassTop
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(containerColor = fundo)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icone, contentDescription = null, tint = cor, modifier = Modifier.size(24.dp))
            Spacer(modifier = Modifier.size(8.dp))
            Column {
                Text(
                    descricao,
                    fontWeight = FontWeight.ExtraBold,
                    color = cor,
                    fontSize = 15.sp
                )
                // The waiting line appears only for 0, so an unknown code gets the pending colors
                // without it.
                if (status == 0) {
                    Text(
                        "Aguardando confirmação do PIX",
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 11.sp
                    )
                }
            }
        }
    }
}

// ─── CARD PIX ─────────────────────────────────────────────────────────────────

@Composable
fun CardPixPagamento(dados: ResultadoPagamentoTela) {
    // Public variant that draws cardPixPagamentoContent inside a white card;
    // pagamentoColumnContent uses the private overload that takes context and tela instead.
    val context = LocalContext.current
    val verdeSecundario = BichoManiaColors.verdeSecundario
    val textoPrincipal = BichoManiaColors.textoPrincipal
    val textoSecundario = BichoManiaColors.textoSecundario

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) { cardPixPagamentoContent(textoPrincipal, textoSecundario, dados, verdeSecundario, context) }
}

// ─── COMPOSABLES AUXILIARES ───────────────────────────────────────────────────

@Composable
private fun ColumnScope.cardPixPagamentoContent(
    textoPrincipal: Color, textoSecundario: Color,
    tela: ResultadoPagamentoTela, verdeSecundario: Color, context: Context,
) {
    // Draws a header with a small badge, a 7×7 grid of squares and two buttons. Each button's
    // toast, and the right button's label, depend on whether tela equals
    // ResultadoPagamentoTela.AGUARDANDO_PIX.
    Row(verticalAlignment = Alignment.CenterVertically) {
        LabelSecaoBM("🔲 PIX Copia e Cola", modifier = Modifier.weight(1f))
        Surface(
            shape  = BichoManiaShapes.pequeno,
            color  = BichoManiaColors.verdeClaro,
            border = BorderStroke(1.dp, BichoManiaColors.borda)
        ) {
            Text(
                "DL: 7h",
                Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
                color = BichoManiaColors.verdePrincipal,
                fontWeight = FontWeight.Bold,
                fontSize = 12.sp
            )
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(BichoManiaShapes.medio)
            .background(BichoManiaColors.fundoClaro)
            .border(BorderStroke(1.dp, BichoManiaColors.borda), BichoManiaShapes.medio)
            .padding(14.dp),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(10.dp)) {
            Box(
                modifier = Modifier
                    .size(104.dp)
                    .clip(BichoManiaShapes.medio)
                    .background(BichoManiaColors.branco)
                    .padding(8.dp),
                contentAlignment = Alignment.Center
            ) {
                // active follows the parity of rowIndex + colIndex, so cell (0,0) is filled, (0,1)
                // is light, and the colors alternate like a checkerboard.
                repeat(7) { rowIndex ->
                    Row(horizontalArrangement = Arrangement.spacedBy(3.dp)) {
                        repeat(7) { colIndex ->
                            val active = (rowIndex + colIndex) % 2 == 0
                            Box(
                                modifier = Modifier
                                    .size(8.dp)
                                    .background(
                                        if (active) BichoManiaColors.verdePrincipal else BichoManiaColors.verdeClaro,
                                        BichoManiaShapes.pequeno
                                    )
                            )
                        }
                    }
                }
            }
            Text("QR Code pronto para pagamento", color = textoPrincipal, fontWeight = FontWeight.Bold)
            Text("Escaneie no aplicativo do seu banco", color = textoSecundario, fontSize = 12.sp)
        }
    }
    Spacer(modifier = Modifier.height(12.dp))
    // Both buttons take half the width each through weight(1f), and both decide their toast with
    // the same equality test.
    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), modifier = Modifier.fillMaxWidth()) {
        OutlinedButton(
            onClick = {
                if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) {
                    Toast.makeText(context, "QR Code gerado. Aguardando confirmacao do PIX.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "QR Code validado. Pagamento confirmado.", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(vertical = 12.dp)
        ) { Text("Mostrar QR Code") }
        Button(
            onClick = {
                if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) {
                    Toast.makeText(context, "Codigo copiado.", Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(context, "Codigo validado e pagamento liberado.", Toast.LENGTH_SHORT).show()
                }
            },
            modifier = Modifier.weight(1f),
            shape = BichoManiaShapes.medio,
            colors = ButtonDefaults.buttonColors(containerColor = verdeSecundario),
            contentPadding = PaddingValues(vertical = 12.dp)
        ) { Text(if (tela == ResultadoPagamentoTela.AGUARDANDO_PIX) "Copiar Codigo" else "Validar Codigo") }
    }
}

/**
 * Card shown while the status is 0. It decodes the server's base64 QR image, shows the
 * copy-and-paste code, and copies it through copiarPixPagamento.
 */
@Composable
private fun CardPixPagamento(context: Context, tela: ResultadoPagamentoTela) {
    val corTitulo = BichoManiaColors.branco
    val corTexto = BichoManiaColors.fundoClaro
    val corBotao = BichoManiaColors.verdeSecundario

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCardEscuro),
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = "Pague com PIX",
                color = corTitulo,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Text(
                text = "Escaneie ou copie o código",
                color = corTexto,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
            )

            // Keyed on the base64 text, so the decode runs once per distinct image rather than on
            // every recomposition, such as the one after each 5 second poll writes pagamento.
            val bitmapQr = remember(tela.qrCodeBase64) {
                converterBase64ParaBitmapPagamento(tela.qrCodeBase64)
            }

            Spacer(modifier = Modifier.height(8.dp))

            // A blank, malformed or unreadable string yields null, and the fallback text is shown
            // instead of the image.
            if (bitmapQr != null) {
                // The image size follows obterTipoTela() read here: 190 dp on phones and 240 dp
                // otherwise.
                Image(
                    bitmap = bitmapQr.asImageBitmap(),
                    contentDescription = "QR Code PIX",
                    modifier = Modifier
                        .size(if (obterTipoTela() == TipoTela.CELULAR) 190.dp else 240.dp)
                        .padding(4.dp),
                )
            } else {
                Text(
                    text = "QR Code indisponível.",
                    color = BichoManiaColors.erro,
                    fontWeight = FontWeight.Bold,
                )
            }

            Spacer(modifier = Modifier.height(8.dp))

            Text(
                text = "PIX COPIA E COLA",
                modifier = Modifier.fillMaxWidth(),
                color = corTexto,
                fontSize = 10.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Spacer(modifier = Modifier.height(4.dp))

            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.pequeno,
                color = BichoManiaColors.fundoClaro,
            ) {
                // Long codes are cut after three lines on screen; the copy button still copies the
                // full tela.pixCopiaCola.
                Text(
                    text = tela.pixCopiaCola,
                    modifier = Modifier.padding(8.dp),
                    color = BichoManiaColors.textoPrincipal,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium,
                    maxLines = 3,
                )
            }

            Spacer(modifier = Modifier.height(10.dp))

            // copiarPixPagamento handles a blank code itself, so the button stays enabled even
            // when no code came back.
            Button(
                onClick = { copiarPixPagamento(context, tela.pixCopiaCola) },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(50.dp),
                shape = BichoManiaShapes.medio,
                colors = ButtonDefaults.buttonColors(
                    containerColor = corBotao,
                ),
            ) {
                Text(
                    text = "COPIAR CÓDIGO PIX",
                    fontWeight = FontWeight.ExtraBold,
                )
            }

            Spacer(modifier = Modifier.height(7.dp))

            Text(
                text = "O pagamento deve ser confirmado antes do prazo exibido acima.",
                color = corTexto,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/**
 * Card for an expired charge. The first button starts a regeneration and is disabled and
 * relabelled while regenerando is true; the second calls onVoltar.
 */
@Composable
fun CardPagamentoExpirado(
    regenerando: Boolean,
    onGerarNovoPix: () -> Unit,
    onVoltar: () -> Unit,
) {
    val corErro = BichoManiaColors.erro
    val corTexto = BichoManiaColors.verdeSecundario

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.erro.copy(alpha = 0.10f)),
    ) {
        // Sizes come from obterTipoTela() inside the card rather than from a parameter. Phones get
        // smaller padding and text but taller buttons (50 and 46 dp, against 44 and 42 dp).
        val celular = obterTipoTela() == TipoTela.CELULAR
        val padding = if (celular) 13.dp else 16.dp

        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Text(
                text = "PAGAMENTO EXPIRADO",
                color = corErro,
                fontSize = if (celular) 16.sp else 20.sp,
                fontWeight = FontWeight.ExtraBold,
            )

            Text(
                text = "Este PIX não está mais disponível para pagamento. Gere um novo PIX para continuar com este depósito.",
                color = corTexto,
                fontSize = if (celular) 11.sp else 13.sp,
                fontWeight = FontWeight.SemiBold,
            )

            Button(
                onClick = onGerarNovoPix,
                enabled = !regenerando,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (celular) 50.dp else 44.dp),
                shape = BichoManiaShapes.medio,
                colors = ButtonDefaults.buttonColors(
                    containerColor = corErro,
                    contentColor = Color.White,
                ),
            ) {
                Text(
                    text = if (regenerando) "GERANDO NOVO PIX..." else "GERAR NOVO PIX",
                    fontWeight = FontWeight.ExtraBold,
                )
            }

            OutlinedButton(
                onClick = onVoltar,
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (celular) 46.dp else 42.dp),
                shape = BichoManiaShapes.medio,
                border = BorderStroke(1.dp, BichoManiaColors.borda),
                colors = ButtonDefaults.outlinedButtonColors(
                    containerColor = Color.White,
                    contentColor = corTexto,
                ),
            ) {
                Text(
                    text = "VOLTAR AO INÍCIO",
                    fontWeight = FontWeight.ExtraBold,
                )
            }
        }
    }
}

// =============================================
// COMPONENTES DE PAGAMENTO
// =============================================

@Composable
private fun CardApostaInvalidada(
    poule: String
) {
    // Final card for status 2 with motivo EXTRACAO_ENCERRADA. Its "Retornando ao início..." line
    // matches the 3 second exit effect of the first PagamentoScreen.
    val laranja = BichoManiaColors.aviso
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.erro.copy(alpha = 0.1f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = laranja,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                "Aposta invalidada",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = laranja
            )
            
            Spacer(modifier = Modifier.height(5.dp))
            
            Text(
                "A extração encerrou antes da confirmação do pagamento.",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            
            Text(
                "A Poule $poule não participará da apuração.",
                fontSize = 12.sp,
                color = laranja,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
            
            Spacer(modifier = Modifier.height(8.dp))
            
            Text(
                "Retornando ao início...",
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Generic message card. The background is always the faint error tint, and cor only colors the
 * icon and the title.
 */
@Composable
fun CardMensagemPagamento(
    titulo: String,
    mensagem: String,
    cor: Color
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.erro.copy(alpha = 0.1f)
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.Error,
                contentDescription = null,
                tint = cor,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                titulo,
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = cor
            )
            
            Text(
                mensagem,
                fontSize = 14.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * Shown for status 1 during the 2 second wait before the first PagamentoScreen calls
 * onFinalizarFluxo.
 */
@Composable
fun CardPagamentoConcluido(poule: String) {
    val verdeSecundario = BichoManiaColors.verdeSecundario
    
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(
            containerColor = BichoManiaColors.verdeMuitoClaro
        )
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Icon(
                imageVector = Icons.Default.CheckCircle,
                contentDescription = null,
                tint = verdeSecundario,
                modifier = Modifier.size(48.dp)
            )
            
            Text(
                "Pagamento confirmado!",
                fontSize = 18.sp,
                fontWeight = FontWeight.ExtraBold,
                color = verdeSecundario
            )
            
            Text(
                "Poule $poule paga.",
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
            
            Spacer(modifier = Modifier.height(5.dp))
            
            Text(
                "Preparando nova aposta...",
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold
            )
        }
    }
}

/**
 * Scrollable column of cards chosen from resultado.status, stacked as summary, countdown (pending
 * with both timestamps), status, then one status-specific card; codes outside 0–3 get only the
 * summary and status cards. The mutable states are passed in so the expired card can start a
 * regeneration that writes back into the screen's own pagamento and pagamentoConfirmado.
 */
@Composable
private fun pagamentoColumnContent(
    tela: TipoTela,
    resultado: ResultadoPagamentoTela,
    scope: CoroutineScope,
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    context: Context,
    onFechar: () -> Unit,
    regenerandoPix: MutableState<Boolean>,
    pagamento: MutableState<ResultadoPagamentoTela?>,
    pagamentoConfirmado: MutableState<Boolean>,
    tipoTela: TipoTela
) {
    // Spacing uses tela: 8 dp between cards on phones and 12 dp otherwise.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .navigationBarsPadding(),
        verticalArrangement = Arrangement.spacedBy(
            if (tela == TipoTela.CELULAR) 8.dp else 12.dp
        ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CardResumoPagamento(resultado)

        // Status 0: payment still pending
        if (
            resultado.status == 0 &&
            resultado.agoraTimestamp != null &&
            resultado.prazoPagamentoTimestamp != null
        ) {
            // The null checks let both timestamps smart-cast to Long; a result lacking either one
            // simply omits the countdown.
            CardTempoPagamento(
                agoraTimestamp = resultado.agoraTimestamp,
                prazoPagamentoTimestamp = resultado.prazoPagamentoTimestamp
            )
        }

        StatusPagamentoCard(resultado.status, resultado.statusDescricao)

        if (resultado.status == 0) {
            // The QR and copy card appears only while the charge is pending.
            CardPixPagamento(context, resultado)
        }

        // Status 1: payment concluded
        if (resultado.status == 1) {
            CardPagamentoConcluido(resultado.poule)
        }

        // Status 2: charge cancelled
        if (resultado.status == 2) {
            // Exact match on the same string the polling loop tests, so both places decide
            // invalidation the same way.
            if (resultado.motivo == "EXTRACAO_ENCERRADA") {
                CardApostaInvalidada(resultado.poule)
            } else {
                CardMensagemPagamento(
                    "Pagamento cancelado",
                    "A cobrança PIX desta Poule foi cancelada.",
                    BichoManiaColors.erro
                )
            }
        }

        // Status 3: payment deadline expired
        if (resultado.status == 3) {
            // Read during composition, so this card recomposes when the flag flips, and the button
            // is disabled or enabled to match.
            val processando = lerProcessando(regenerandoPix)

            // The callback is rebuilt only when scope, onCriarPagamento, onConsultarStatus or
            // context change, so recompositions keep handing the same lambda to
            // CardPagamentoExpirado.
            val onGerarNovoPix = remember(
                scope,
                onCriarPagamento,
                onConsultarStatus,
                context
            ) {
                {
                    // The lambda also captures regenerandoPix, pagamento and pagamentoConfirmado,
                    // which are not remember keys. It therefore relies on the caller passing the
                    // same remembered state objects on each composition, which both
                    // PagamentoScreen overloads do.
                    iniciarRegeneracaoPix(
                        scope,
                        regenerandoPix,
                        onCriarPagamento,
                        onConsultarStatus,
                        context,
                        pagamento,
                        pagamentoConfirmado
                    )
                }
            }
            // Positional arguments map to regenerando, onGerarNovoPix and onVoltar; onFechar is
            // the screen's exit callback.
            CardPagamentoExpirado(
                processando,
                onGerarNovoPix,
                onFechar
            )
        }

        Spacer(
            modifier = Modifier.height(24.dp)
        )
    }
}

/**
 * Marks the shared flag as processing, then runs regenerarPix on the given scope.
 */
private fun iniciarRegeneracaoPix(
    scope: CoroutineScope,
    regenerandoPix: MutableState<Boolean>,
    onCriarPagamento: suspend () -> ResultadoPagamentoTela,
    onConsultarStatus: suspend () -> ResultadoPagamentoTela,
    context: Context,
    pagamento: MutableState<ResultadoPagamentoTela?>,
    pagamentoConfirmado: MutableState<Boolean>
) {
    // The check and the set run on the tapping thread before anything suspends, so a tap that
    // arrives while the flag is true returns here. This function never clears the flag.
    if (lerProcessando(regenerandoPix)) {
        return
    }

    // Set before launching, so the button is already disabled on the next frame, even before the
    // coroutine starts.
    definirProcessando(regenerandoPix, true)

    // regenerarPixCorotina is called now to build the suspend block, and scope then runs it. The
    // scope comes from rememberCoroutineScope, so the work is cancelled when the screen leaves
    // composition.
    scope.launch(
        block = regenerarPixCorotina(
            onCriarPagamento,
            onConsultarStatus,
            context,
            pagamento,
            pagamentoConfirmado,
            regenerandoPix
        )
    )
}

/**
 * Self-ticking countdown that starts from the server's deadline minus the server's own now, so the
 * device clock does not enter into it. It then drops by 1000 ms per local second. For example,
 * agora 1,000,000 and prazo 1,125,000 give 125,000 ms, shown as "02:05", and 125 ticks later
 * "Prazo encerrado".
 */
@Composable
fun CardTempoPagamento(agoraTimestamp: Long, prazoPagamentoTimestamp: Long) {
    val tempoRestanteMs = remember(
        key1 = agoraTimestamp,
        key2 = prazoPagamentoTimestamp
    ) {
        // The keys match the effect's, so a new pair of timestamps from a poll gives a fresh state
        // that already holds the right value on that frame, before the effect restarts and
        // resyncs.
        mutableLongStateOf(max(0L, prazoPagamentoTimestamp - agoraTimestamp))
    }

    LaunchedEffect(agoraTimestamp, prazoPagamentoTimestamp) {
        definirTempoRestante(tempoRestanteMs, max(0L, prazoPagamentoTimestamp - agoraTimestamp))

        // The max(0, …) clamp ends the loop even when the remaining time is not a whole number of
        // seconds; for example, 500 ms becomes 0 after one more tick.
        while (lerTempoRestante(tempoRestanteMs) > 0L) {
            delay(1.seconds)
            definirTempoRestante(tempoRestanteMs, max(0L, lerTempoRestante(tempoRestanteMs) - 1_000L))
        }
    }

    val restanteMs = lerTempoRestante(tempoRestanteMs)
    // Integer division truncates: 59,999 ms shows "00:59", and 1 to 999 ms shows "00:00" while
    // still counting as time left.
    val totalSegundos = restanteMs / 1_000L
    val minutos = totalSegundos / 60L
    val segundos = totalSegundos % 60L

    // At zero the digits are replaced by text rather than showing "00:00".
    val textoTempo = if (restanteMs <= 0L) {
        "Prazo encerrado"
    } else {
        "%02d:%02d".format(Locale.getDefault(), minutos, segundos)
    }

    // Five minutes or less left
    val expiradoProximo = restanteMs in 1L..300_000L

    // Uses the same thresholds as instrucaoTempoPagamento: 0 gets the error look, 1 to 300,000 ms
    // the warning look, and anything above that the normal green.
    val corTexto = when {
        restanteMs <= 0L -> BichoManiaColors.erro
        expiradoProximo -> BichoManiaColors.aviso
        else -> BichoManiaColors.verdeSecundario
    }

    val corFundo = when {
        restanteMs <= 0L -> BichoManiaColors.erro.copy(alpha = 0.10f)
        expiradoProximo -> BichoManiaColors.aviso.copy(alpha = 0.10f)
        else -> BichoManiaColors.verdeMuitoClaro
    }

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = corFundo)
    ) {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "Tempo para pagar",
                style = MaterialTheme.typography.labelLarge,
                color = BichoManiaColors.verdePrincipal,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            Text(
                text = textoTempo,
                style = MaterialTheme.typography.displaySmall,
                color = corTexto,
                fontWeight = FontWeight.Black,
                textAlign = TextAlign.Center
            )

            Text(
                text = instrucaoTempoPagamento(restanteMs),
                style = MaterialTheme.typography.bodySmall,
                color = BichoManiaColors.textoSecundario,
                textAlign = TextAlign.Center
            )
        }
    }
}

/**
 * For example, 300,000 ms (exactly five minutes) already gets the hurry message, while 300,001 ms
 * gets the default text.
 */
private fun instrucaoTempoPagamento(restanteMs: Long): String = when {
    restanteMs <= 0L -> "O prazo terminou. Gere um novo PIX se a extração ainda estiver aberta."
    restanteMs <= 300_000L -> "Faltam poucos minutos. Conclua o pagamento agora."
    else -> "Prazo máximo de 20 minutos ou até o fechamento da extração."
}

/**
 * Label in the theme's label style, colored with the main green; used for the heading of the
 * copy-and-paste section in cardPixPagamentoContent.
 */
@Composable
private fun LabelSecaoBM(texto: String, modifier: Modifier = Modifier) {
    Text(
        text = texto,
        modifier = modifier,
        style = BichoManiaTypography.label,
        color = BichoManiaColors.verdePrincipal,
        fontWeight = FontWeight.ExtraBold
    )
}

/**
 * Thin accessors over Compose state. Reading through them still registers the read with the
 * snapshot system, so a composable that calls lerProcessando recomposes when the flag changes.
 */
private fun lerProcessando(estado: MutableState<Boolean>): Boolean = estado.value

private fun definirProcessando(estado: MutableState<Boolean>, valor: Boolean) {
    estado.value = valor
}

/**
 * Used by the countdown both during composition and inside its loop, so each 1000 ms decrement
 * redraws the card.
 */
private fun lerTempoRestante(estado: MutableLongState): Long = estado.value

private fun definirTempoRestante(estado: MutableLongState, valor: Long) {
    estado.value = valor
}

// Card body shown when the PIX payment expired: offers to generate a new PIX or dismiss.
@Composable
private fun ColumnScope.cardPagamentoExpiradoContent(
    corTexto: Color,
    regenerando: Boolean,
    corBotao: Color,
    onGerarNovoPix: () -> Unit,
    onLimparAposta: () -> Unit
) {
    // Draws its own column with 18 dp padding inside the caller's ColumnScope; the icon and title
    // take corTexto, and the button takes corBotao.
    Column(Modifier.fillMaxWidth().padding(18.dp),verticalArrangement = Arrangement.Top,horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(imageVector=Icons.Default.Error,contentDescription=null,modifier=Modifier.size(42.dp),tint=corTexto)
        Spacer(Modifier.height(7.dp))
        Text("Pagamento expirado",color=corTexto,fontSize=17.sp,fontWeight=FontWeight.ExtraBold)
        Text("O prazo de pagamento terminou. Você pode gerar outro PIX se a extração ainda estiver aberta.",fontSize=12.sp,fontWeight=FontWeight.SemiBold,textAlign=TextAlign.Center)
        Spacer(Modifier.height(14.dp))
        // Disabled while regenerando is true, so repeated taps cannot start a second
        // regeneration before the first one finishes.
        Button(onClick=onGerarNovoPix,enabled=!regenerando,modifier=Modifier.fillMaxWidth().height(50.dp),shape=BichoManiaShapes.medio,colors=ButtonDefaults.buttonColors(corBotao)){
            // While regenerating, the icon and label give way to a 20 dp white spinner and
            // "GERANDO..."; this swap and the disabled state follow the same flag.
            if(regenerando){CircularProgressIndicator(Modifier.size(20.dp),BichoManiaColors.branco,2.dp);Spacer(Modifier.size(8.dp));Text("GERANDO...")}
            else {Icon(Icons.Default.Refresh,null);Spacer(Modifier.size(8.dp));Text("GERAR NOVO PIX",fontSize=14.sp,fontWeight=FontWeight.ExtraBold)}
        }
        Spacer(Modifier.height(8.dp))
        // Not tied to regenerando, so this action stays enabled during a regeneration.
        OutlinedButton(onClick=onLimparAposta,modifier=Modifier.fillMaxWidth().height(48.dp)){Text("LIMPAR APOSTA GERADA",fontWeight=FontWeight.ExtraBold)}
    }
}

// ============================================================
// 🧠 AÇÕES PIX
// ============================================================

fun converterBase64ParaBitmapPagamento(base64: String): Bitmap? {
    // Returns null instead of throwing on blank input, on bad base64 (Base64.decode throws
    // IllegalArgumentException) and on bytes BitmapFactory cannot read, which decodeByteArray
    // reports as null.
    return try {
        if (base64.isBlank()) return null

        // Drops a "data:image/...;base64," prefix if present
        val base64Limpo = if (base64.contains(",")) {
            // substringAfter uses the first comma, so "data:image/png;base64,AAAA" keeps "AAAA". A
            // plain base64 string has no comma and is used whole.
            base64.substringAfter(",")
        } else {
            base64
        }

        val bytes = Base64.decode(base64Limpo, Base64.DEFAULT)

        BitmapFactory.decodeByteArray(
            bytes,
            0,
            bytes.size
        )
    } catch (_: Exception) {
        null
    }
}

fun copiarPixPagamento(
    context: Context,
    pix: String
) {
    // A blank code only shows a toast and leaves the clipboard untouched.
    if (pix.isBlank()) {
        Toast.makeText(
            context,
            "Código PIX indisponível.",
            Toast.LENGTH_SHORT
        ).show()

        return
    }

    val clipboard =
        context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

    // The clip label is metadata only; an app pasting from the clipboard receives just the pix
    // text.
    clipboard.setPrimaryClip(
        ClipData.newPlainText(
            "PIX BichoMania",
            pix
        )
    )

    Toast.makeText(
        context,
        "PIX copiado com sucesso.",
        Toast.LENGTH_SHORT
    ).show()
}

// ============================================================
// 🔧 UTILITÁRIOS
// ============================================================

fun descricaoStatusPagamento(status: Int): String {
    // Fallback text used when the server sends no statusDescricao. Any code outside 1–3, including
    // 0 and negatives, reads "Pendente", which matches how StatusPagamentoCard styles such codes.
    return when (status) {
        1 -> "Pago"
        2 -> "Cancelado"
        3 -> "Expirado"
        else -> "Pendente"
    }
}

fun formatarMoedaPagamento(valor: Double): String {
    // The pt-BR locale gives a comma decimal separator, and %.2f rounds to two places without
    // thousands grouping. For example, 12.5 becomes "R$ 12,50" and 1234.567 becomes "R$ 1234,57".
    val formatado = String.format(
        Locale.forLanguageTag("pt-BR"),
        "%.2f",
        valor
    )

    return "R$ $formatado"
}

// ============================================================
// 👀 PREVIEW
// ============================================================

@Preview(showBackground = true)
@Composable
fun PagamentoScreenPreview() {
    // Positional arguments follow the first overload: nomeUsuario, apostaId, onVoltar,
    // onCriarPagamento, onConsultarStatus and onFinalizarFluxo. Both suspend lambdas return
    // sucesso = true.
    BichoManiaTheme {
        PagamentoScreen(
            "000000",
            0L,
            {},
            { ResultadoPagamentoTela(sucesso = true) },
            { ResultadoPagamentoTela(sucesso = true) },
            {}
        )
    }
}
