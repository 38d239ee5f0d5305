/*
 * Hosts the detail screen for one bet, identified by the "apostaId" extra, and hands the Compose
 * screen callbacks that load the data, open validation or repetition, share a receipt and email
 * it. Loading goes through the Retrofit API with the session's authorization value. Receipts are
 * drawn on a Canvas, either into one tall PNG bitmap or into a paged PdfDocument, and saved under
 * the cache "comprovantes" folder. Sharing passes that file to other apps through FileProvider,
 * while email uploads the PDF as multipart form data with OkHttp. Heavy work runs on
 * Dispatchers.IO inside lifecycleScope, and results come back on the main thread as Toasts or
 * activity starts.
 */
package br.com.syvitra

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.util.Patterns
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.theme.BichoManiaTheme
import com.google.zxing.BarcodeFormat
import com.google.zxing.MultiFormatWriter
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

class ApostaDetalheActivity : ComponentActivity() {
    /**
     * Initialized in onCreate before setContent, so every callback below can read it.
     */
    private lateinit var sessionManager: SessionManager
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        sessionManager = SessionManager(this)

        // A missing extra yields 0, and any non-positive id closes the screen before any UI or
        // network work starts.
        val apostaId = intent.getLongExtra("apostaId", 0L)
        if (apostaId <= 0L) {
            finish()
            return
        }

        // The callbacks close over apostaId and this activity; the screen decides when to invoke
        // them and passes in the header and items it already holds.
        setContent {
            BichoManiaTheme {
                ApostaDetalheScreen(
                    apostaId = apostaId,
                    nomeUsuario = sessionManager.getNome(),
                    onVoltar = { finish() },
                    carregarDetalhe = { carregarDetalhe(apostaId) },
                    onCompartilhar = { aposta, itens, formato ->
                        compartilharPoule(aposta, itens, formato)
                    },
                    onValidar = { aposta ->
                        abrirValidacaoPoule(aposta)
                    },
                    onRepetir = { aposta ->
                        abrirRepeticaoPoule(aposta)
                    },
                    onEnviarEmail = { aposta, itens, email ->
                        enviarComprovantePorEmail(aposta, itens, email)
                    }
                )
            }
        }
    }

    /**
     * Suspend loader called by the screen that turns every outcome into a ResultadoDetalheAposta
     * instead of throwing. It checks, in order, for an empty session, an HTTP success with a
     * usable body, an HTTP error with an optional JSON message, and finally any exception thrown
     * by the call.
     */
    private suspend fun carregarDetalhe(apostaId: Long): ResultadoDetalheAposta {
        val sessao = sessionManager.getAuthorization()
        // No request is made without an authorization value.
        if (sessao.isBlank()) {
            return ResultadoDetalheAposta(false, "Sessão inválida.")
        }

        return try {
            val resposta = RetrofitClient.api.detalheAposta(sessao, apostaId)
            if (resposta.isSuccessful) {
                val corpo = resposta.body()
                // A 2xx reply still counts as a failure unless the body exists, reports sucesso
                // and carries a header; items are passed on as received.
                if (corpo != null && corpo.sucesso && corpo.aposta != null) {
                    ResultadoDetalheAposta(
                        sucesso = true,
                        aposta = corpo.aposta,
                        itens = corpo.itens
                    )
                } else {
                    ResultadoDetalheAposta(false, corpo?.mensagem ?: "Resposta inválida do servidor.")
                }
            } else {
                // The error body is read once and trimmed. A body such as {"mensagem":"X"} shows
                // X, while an empty or non-JSON body falls back to the generic text.
                val json = resposta.errorBody()?.string()?.trim().orEmpty()
                val mensagem = if (json.isBlank()) {
                    "Não foi possível carregar a aposta."
                } else {
                    runCatching { JSONObject(json).optString("mensagem", "Não foi possível carregar a aposta.") }
                        .getOrDefault("Não foi possível carregar a aposta.")
                }
                ResultadoDetalheAposta(false, mensagem)
            }
        } catch (erro: Exception) {
            // Network and parsing failures become a failed result with the exception message
            // appended.
            ResultadoDetalheAposta(
                false,
                "Erro de comunicação: ${erro.message ?: "erro desconhecido"}"
            )
        }
    }

    /**
     * Single source for the validation address, so the browser link and the QR code always encode
     * the same URL. It joins the base, a fixed path, then the bet id and validation code as query
     * parameters. For example, id 42 and code ABC give poule/validar.php?apostaId=42&codigo=ABC
     * after the base.
     */
    private fun montarUrlValidacaoPoule(
        aposta: ApostaDetalheCabecalho
    ): String {
        return "${URL_POULE}poule/validar.php?apostaId=${aposta.apostaId}&codigo=${aposta.codigoValidacao}"
    }

    private fun abrirValidacaoPoule(
        aposta: ApostaDetalheCabecalho
    ) {
        // Without a code the URL would be useless, so the user gets a message and nothing is
        // opened.
        if (aposta.codigoValidacao.isBlank()) {
            Toast.makeText(
                this,
                "Código de validação não disponível para esta Poule.",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        val url = montarUrlValidacaoPoule(aposta)
        // Implicit VIEW intent; whichever installed app handles the URL opens it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        startActivity(intent)
    }

    private fun abrirRepeticaoPoule(
        aposta: ApostaDetalheCabecalho
    ) {
        // Sends the bet id and poule to MainActivity so that screen can rebuild the same bet.
        val intent = Intent(this, MainActivity::class.java).apply {
            putExtra(
                "repetirApostaId",
                aposta.apostaId
            )
            putExtra(
                "repetirPoule",
                aposta.poule
            )
            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task. Activities
            // above it are removed, and the extras arrive through onNewIntent instead of a second
            // instance being created.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        startActivity(intent)
    }

    /**
     * Renders the validation URL as a square QR bitmap with tamanhoPx pixels per side. Both
     * callers check codigoValidacao first, so the throw only guards other callers.
     */
    private fun gerarQrCodePoule(
        aposta: ApostaDetalheCabecalho,
        tamanhoPx: Int = 600
    ): Bitmap {
        if (aposta.codigoValidacao.isBlank()) {
            throw IllegalStateException(
                "Código de validação da Poule não disponível."
            )
        }

        val url = montarUrlValidacaoPoule(aposta)
        // ZXing returns a bit matrix of the requested width and height, so matrix coordinates map
        // one to one onto bitmap pixels.
        val matriz = MultiFormatWriter().encode(
            url,
            BarcodeFormat.QR_CODE,
            tamanhoPx,
            tamanhoPx
        )

        val bitmap = Bitmap.createBitmap(
            tamanhoPx,
            tamanhoPx,
            Bitmap.Config.ARGB_8888
        )

        // Pixel-by-pixel copy: set bits become black and the rest white. At size 600 this is
        // 360,000 setPixel calls, and both callers run it on Dispatchers.IO.
        for (x in 0 until tamanhoPx) {
            for (y in 0 until tamanhoPx) {
                bitmap.setPixel(
                    x,
                    y,
                    if (matriz.get(x, y)) Color.BLACK else Color.WHITE
                )
            }
        }

        return bitmap
    }

    private fun compartilharPoule(
        aposta: ApostaDetalheCabecalho,
        itens: List<ApostaDetalheItem>,
        formato: FormatoCompartilhamentoPoule
    ) {
        // The coroutine is tied to the activity lifecycle and is cancelled if the activity is
        // destroyed.
        lifecycleScope.launch {
            try {
                // File generation runs off the main thread; the when expression returns the file
                // for the chosen format.
                val arquivo = withContext(Dispatchers.IO) {
                    when (formato) {
                        FormatoCompartilhamentoPoule.PNG ->
                            gerarComprovantePng(aposta, itens)

                        FormatoCompartilhamentoPoule.PDF ->
                            gerarComprovantePdf(aposta, itens)
                    }
                }

                // Back on the main thread, where the activity starts the chooser.
                abrirCompartilhamento(
                    arquivo = arquivo,
                    formato = formato,
                    poule = aposta.poule
                )
            } catch (erro: Exception) {
                // Any failure in drawing, file writing or the FileProvider lookup ends in this
                // single Toast.
                Toast.makeText(
                    this@ApostaDetalheActivity,
                    "Não foi possível gerar o comprovante: ${erro.message ?: "erro desconhecido"}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Shared output folder for both formats and for the email upload. It is created on demand, and
     * a file with the same poule name overwrites the earlier one.
     */
    private fun obterDiretorioCompartilhamento(): File {
        val diretorio = File(cacheDir, "comprovantes")
        if (!diretorio.exists()) {
            diretorio.mkdirs()
        }
        return diretorio
    }

    /**
     * Draws the whole receipt on one 1240-pixel-wide bitmap whose height grows with the item
     * count, then writes it as a PNG. Sections flow down through y: header card, extraction and
     * date, items, total, payment, then the optional result block. The QR block and the footer are
     * instead anchored to the bottom edge.
     */
    private fun gerarComprovantePng(
        aposta: ApostaDetalheCabecalho,
        itens: List<ApostaDetalheItem>
    ): File {
        val larguraDocumento = 1240

        // Only these two exact situation strings add the result block; any other value leaves it
        // out.
        val possuiSecaoResultado =
            aposta.situacao == "PREMIADA" ||
                    aposta.situacao == "NÃO PREMIADA"

        val alturaBase = if (possuiSecaoResultado) {
            1490
        } else {
            1280
        }
        // For example, three items on an unresolved bet give 1280 + 3 × 190 = 1850 pixels, and the
        // same bet once resolved gives 1490 + 570 = 2060.
        val alturaDocumento = alturaBase + itens.size * 190
        val bitmap = Bitmap.createBitmap(
            larguraDocumento,
            alturaDocumento,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)

        val fundo = Color.rgb(248, 250, 247)
        val verdeEscuro = Color.rgb(27, 94, 32)
        val verde = Color.rgb(46, 125, 50)
        val textoEscuro = Color.rgb(32, 33, 36)
        val textoSuave = Color.rgb(95, 99, 104)

        // One Paint is reused for everything. The helpers overwrite its color, size, typeface or
        // stroke before drawing, so any direct shape drawing must set the color again first.
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        canvas.drawColor(fundo)

        // Cabeçalho
        paint.color = verdeEscuro
        // The header card uses the color assigned just above; later desenharTexto calls replace
        // it.
        canvas.drawRoundRect(
            70f, 55f,
            1170f, 245f,
            34f, 34f,
            paint
        )

        desenharTexto(
            canvas,
            paint,
            "BichoMania",
            110f, 135f,
            52f,
            Color.WHITE,
            true
        )
        desenharTexto(
            canvas,
            paint,
            "COMPROVANTE OFICIAL DA POULE",
            110f, 190f,
            26f,
            Color.WHITE,
            true
        )
        desenharTexto(
            canvas,
            paint,
            "POULE ${aposta.poule}",
            760f, 145f,
            46f,
            Color.WHITE,
            true
        )

        // y is the text baseline of the current row and advances by fixed steps after each
        // section, because Canvas.drawText treats its y as the baseline.
        var y = 325f
        desenharTexto(canvas, paint, "EXTRAÇÃO", 70f, y, 22f, textoSuave, true)
        desenharTexto(canvas, paint, aposta.nomeExtracao, 70f, y + 42f, 32f, textoEscuro, true)
        desenharTexto(
            canvas,
            paint,
            "Número #${aposta.extracaoDataId} • Aposta #${aposta.apostaId}",
            70f,
            y + 78f,
            20f,
            textoSuave
        )

        desenharTexto(canvas, paint, "DATA DA APOSTA", 720f, y, 22f, textoSuave, true)
        desenharTexto(
            canvas,
            paint,
            formatarDataHoraDetalhe(aposta.dataAposta),
            720f,
            y + 42f,
            30f,
            textoEscuro,
            true
        )

        // Starting from 325, the separator lands at 450 and the items title at 505, so the first
        // item band begins at y = 550.
        y += 125f
        desenharLinhaHorizontal(canvas, paint, 70f, larguraDocumento, y)
        y += 55f

        desenharTexto(canvas, paint, "JOGOS DA POULE", 70f, y, 28f, verdeEscuro, true)
        y += 45f

        // Each item fills a 190-pixel band: number and game type at y+30, numbers at y+75 and the
        // optional complement at y+110. The prize range, value and result go in the right-hand
        // columns.
        itens.forEachIndexed { indice, item ->
            desenharTexto(canvas, paint, "${indice + 1}", 70f, y + 30f, 24f, verdeEscuro, true)
            desenharTexto(canvas, paint, item.tipoJogo, 140f, y + 30f, 28f, textoEscuro, true)
            desenharTexto(canvas, paint, formatarNumerosItem(item), 140f, y + 75f, 36f, textoEscuro, true)

            val complemento = formatarComplementoItem(item)
            if (complemento.isNotBlank()) {
                desenharTexto(canvas, paint, complemento, 140f, y + 110f, 20f, verde, true)
            }

            desenharTexto(
                canvas,
                paint,
                formatarPremios(item.premioDo, item.premioAo),
                700f,
                y + 30f,
                22f,
                textoSuave,
                true
            )
            desenharTexto(
                canvas,
                paint,
                formatarMoedaDetalhe(item.valorTotal),
                920f,
                y + 30f,
                26f,
                verde,
                true
            )

            // Result text appears only for items already resolved, and the prize line is added
            // only for winners.
            if (item.apurado) {
                val textoResultado = if (item.premiado) "PREMIADO" else "NÃO PREMIADO"

                desenharTexto(
                    canvas,
                    paint,
                    textoResultado,
                    700f,
                    y + 75f,
                    20f,
                    if (item.premiado) verde else textoSuave,
                    true
                )

                if (item.premiado) {
                    desenharTexto(
                        canvas,
                        paint,
                        "Prêmio: ${formatarMoedaDetalhe(item.valorPremio)}",
                        700f,
                        y + 110f,
                        20f,
                        verde,
                        true
                    )
                }
            }

            // The separator sits 28 pixels above the next band, just below this item's last row.
            // With three items, y goes from 550 to 1120.
            y += 190f
            desenharLinhaHorizontal(canvas, paint, 70f, larguraDocumento, y - 28f)
        }

        // Continuing the example, the total lands at 1130 and the payment block at 1205, with the
        // optional method and payment date at 1280 and 1313.
        y += 10f
        desenharTexto(canvas, paint, "TOTAL DA POULE", 70f, y, 26f, verdeEscuro, true)
        desenharTexto(
            canvas,
            paint,
            formatarMoedaDetalhe(aposta.valor),
            850f,
            y,
            38f,
            verde,
            true
        )

        y += 75f
        desenharTexto(canvas, paint, "SITUAÇÃO DO PAGAMENTO", 70f, y, 22f, textoSuave, true)
        desenharTexto(
            canvas,
            paint,
            aposta.statusPagamentoDescricao,
            70f,
            y + 40f,
            28f,
            textoEscuro,
            true
        )

        // Optional fields are drawn only when present and not blank; otherwise their slots stay
        // empty and y does not move.
        aposta.formaPagamento?.takeIf { it.isNotBlank() }?.let {
            desenharTexto(
                canvas,
                paint,
                "Forma: $it",
                70f,
                y + 75f,
                20f,
                textoSuave
            )
        }

        aposta.dataPagamento?.takeIf { it.isNotBlank() }?.let {
            desenharTexto(
                canvas,
                paint,
                "Pago em: ${formatarDataHoraDetalhe(it)}",
                70f,
                y + 108f,
                20f,
                textoSuave
            )
        }

        // The result block starts 170 below the payment row, and the larger alturaBase makes room
        // for it.
        if (possuiSecaoResultado) {
            y += 170f

            desenharLinhaHorizontal(canvas, paint, 70f, larguraDocumento, y - 25f)
            y += 30f

            desenharTexto(
                canvas,
                paint,
                "RESULTADO DA APURAÇÃO",
                70f,
                y,
                25f,
                verdeEscuro,
                true
            )

            y += 48f

            // premiada picks the label color and whether the prize column is drawn; "NÃO PREMIADA"
            // gets the muted style and no prize.
            val premiada = aposta.situacao == "PREMIADA"
            desenharTexto(
                canvas,
                paint,
                if (premiada) "POULE PREMIADA" else "POULE NÃO PREMIADA",
                70f,
                y,
                30f,
                if (premiada) verde else textoSuave,
                true
            )

            desenharTexto(
                canvas,
                paint,
                "Jogos premiados: ${aposta.quantidadeAcertos}",
                70f,
                y + 42f,
                22f,
                textoEscuro,
                true
            )

            if (premiada) {
                // The prize label goes back up to y - 48, level with the section title, and the
                // amount sits level with the status line.
                desenharTexto(
                    canvas,
                    paint,
                    "PRÊMIO RECEBIDO",
                    720f,
                    y - 48f,
                    22f,
                    verde,
                    true
                )
                desenharTexto(
                    canvas,
                    paint,
                    formatarMoedaDetalhe(aposta.valorPremio),
                    720f,
                    y + 7f,
                    40f,
                    verde,
                    true
                )
            }

            aposta.dataApuracao?.takeIf { it.isNotBlank() }?.let {
                desenharTexto(
                    canvas,
                    paint,
                    "Apurada em ${formatarDataHoraDetalhe(it)}",
                    70f,
                    y + 80f,
                    20f,
                    textoSuave
                )
            }
        }

        // The QR block is drawn only when a validation code exists, so gerarQrCodePoule never
        // throws from here.
        if (aposta.codigoValidacao.isNotBlank()) {
            val qrCode = gerarQrCodePoule(
                aposta = aposta,
                tamanhoPx = 600
            )

            // The 600-pixel QR is scaled into a 300-by-300 box measured from the bottom of the
            // document, which keeps it just above the footer whatever the item count. At height
            // 1850 it spans 1330 to 1630.
            canvas.drawBitmap(
                qrCode,
                null,
                RectF(
                    870f,
                    alturaDocumento - 520f,
                    1170f,
                    alturaDocumento - 220f
                ),
                null
            )

            desenharTexto(
                canvas,
                paint,
                "VALIDAR ESTA POULE",
                70f,
                alturaDocumento - 455f,
                28f,
                verdeEscuro,
                true
            )

            desenharTexto(
                canvas,
                paint,
                "Escaneie o QR Code para consultar",
                70f,
                alturaDocumento - 410f,
                21f,
                textoEscuro,
                true
            )

            desenharTexto(
                canvas,
                paint,
                "a situação oficial desta Poule.",
                70f,
                alturaDocumento - 378f,
                21f,
                textoEscuro,
                true
            )

            desenharTexto(
                canvas,
                paint,
                "Código: ${aposta.codigoValidacao}",
                70f,
                alturaDocumento - 325f,
                18f,
                textoSuave,
                true
            )

            desenharTexto(
                canvas,
                paint,
                "api.poule.example",
                70f,
                alturaDocumento - 280f,
                18f,
                verde,
                true
            )

            // The QR pixels are already drawn into the receipt, so its bitmap is freed here.
            qrCode.recycle()
        }

        // Rodapé
        paint.color = verdeEscuro
        // The footer card is anchored 165 to 65 pixels above the bottom edge.
        canvas.drawRoundRect(
            70f, alturaDocumento - 165f,
            1170f, alturaDocumento - 65f,
            28f, 28f,
            paint
        )

        desenharTexto(
            canvas,
            paint,
            "BichoMania • poule.example",
            140f,
            alturaDocumento - 105f,
            26f,
            Color.WHITE,
            true
        )

        // A later export of the same poule replaces this file.
        val arquivo = File(
            obterDiretorioCompartilhamento(),
            "poule-${aposta.poule}.png"
        )

        // The quality value is ignored for PNG, which is lossless, and use closes the stream even
        // if compress fails.
        FileOutputStream(arquivo).use { stream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        }

        // Recycled only after the file is written; the bitmap is not used again.
        bitmap.recycle()
        return arquivo
    }

    /**
     * Resets every style property of the shared Paint before each draw, so no color, size or
     * weight from an earlier call carries over. x and y give the left end of the baseline.
     */
    private fun desenharTexto(
        canvas: Canvas,
        paint: Paint,
        texto: String,
        x: Float,
        y: Float,
        tamanho: Float,
        cor: Int = Color.BLACK,
        negrito: Boolean = false
    ) {
        paint.color = cor
        paint.textSize = tamanho
        paint.typeface = if (negrito) {
            Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        } else {
            Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        }
        canvas.drawText(texto, x, y, paint)
    }

    private fun desenharLinhaHorizontal(
        canvas: Canvas,
        paint: Paint,
        inicioX: Float,
        larguraDocumento: Int,
        y: Float
    ) {
        paint.color = Color.rgb(220, 225, 220)
        paint.strokeWidth = 2f
        // Mirrors the left margin on the right, so inicioX 70 on a 1240 width draws from 70 to
        // 1170.
        canvas.drawLine(inicioX, y, larguraDocumento - inicioX, y, paint)
    }

    /**
     * Builds a multi-page PDF of 595 by 842 units per page with the same sections as the PNG.
     * Items flow down the page, and the code breaks to a new page whenever a section would run
     * into the footer. Page state lives in the local vars pagina, canvas and numeroPagina, which
     * novaPagina replaces. The local helpers read canvas at call time, so drawing always targets
     * the current page.
     */
    private fun gerarComprovantePdf(
        aposta: ApostaDetalheCabecalho,
        itens: List<ApostaDetalheItem>
    ): File {
        val pdf = PdfDocument()
        var numeroPagina = 1
        var pageInfo = PdfDocument.PageInfo
            .Builder(595, 842, numeroPagina)
            .create()

        var pagina = pdf.startPage(pageInfo)
        var canvas = pagina.canvas

        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val verdeEscuro = Color.rgb(27, 94, 32)
        val verde = Color.rgb(46, 125, 50)
        val textoEscuro = Color.rgb(32, 33, 36)
        val textoSuave = Color.rgb(95, 99, 104)
        val larguraPagina = 595

        // Local variant bound to the current canvas and this document's colors; inside this method
        // it shadows the member desenharTexto.
        fun desenharTexto(
            texto: String,
            x: Float,
            y: Float,
            tamanho: Float,
            cor: Int = textoEscuro,
            negrito: Boolean = false
        ) {
            paint.color = cor
            paint.textSize = tamanho
            paint.typeface = if (negrito) {
                Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            } else {
                Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
            }
            canvas.drawText(texto, x, y, paint)
        }

        // Full-width band across the top 105 units, repeated on every page, so page content
        // resumes at about 140.
        fun desenharCabecalhoPagina() {
            paint.color = verdeEscuro
            canvas.drawRect(
                0f,
                0f,
                larguraPagina.toFloat(),
                105f,
                paint
            )

            desenharTexto(
                "BichoMania",
                35f,
                48f,
                24f,
                Color.WHITE,
                true
            )

            desenharTexto(
                "COMPROVANTE OFICIAL • POULE ${aposta.poule}",
                35f,
                80f,
                14f,
                Color.WHITE,
                true
            )
        }

        // Footer text near the bottom at 815; it has to be drawn before finishPage for the page it
        // belongs to.
        fun rodapePagina() {
            desenharTexto(
                "poule.example",
                35f,
                815f,
                10f,
                textoSuave,
                true
            )
        }

        // Fecha a página atual com rodapé e abre outra já com o cabeçalho
        fun novaPagina() {
            // PdfDocument allows only one open page, so the old page gets its footer and is
            // finished before startPage is called again.
            rodapePagina()
            pdf.finishPage(pagina)
            numeroPagina++

            pageInfo = PdfDocument.PageInfo
                .Builder(larguraPagina, 842, numeroPagina)
                .create()

            pagina = pdf.startPage(pageInfo)
            // Reassigning canvas redirects every local helper to the new page, because they
            // capture the variable itself.
            canvas = pagina.canvas

            desenharCabecalhoPagina()
        }

        desenharCabecalhoPagina()

        var y = 145f

        desenharTexto(
            aposta.nomeExtracao,
            35f,
            y,
            18f,
            verdeEscuro,
            true
        )

        y += 25f

        desenharTexto(
            "Extração #${aposta.extracaoDataId} • Aposta #${aposta.apostaId}",
            35f,
            y,
            11f,
            textoSuave
        )

        y += 18f

        desenharTexto(
            "Situação: ${aposta.situacao}",
            35f,
            y,
            10f,
            verdeEscuro,
            true
        )

        // The date is drawn at a fixed y of 145 in the right column, level with the extraction
        // name, whatever y holds.
        desenharTexto(
            "Data da aposta: ${formatarDataHoraDetalhe(aposta.dataAposta)}",
            310f,
            145f,
            11f,
            textoEscuro,
            true
        )

        // Jumps to a fixed row for the items title, so the top block always has the same height.
        y = 227f

        desenharTexto(
            "JOGOS",
            35f,
            y,
            14f,
            verdeEscuro,
            true
        )

        y += 28f

        // The page break is checked before each item, at 62 units per item. The first item sits at
        // 255 and the eighth at 689; the ninth would land at 751, so it moves to a new page at
        // 140. Later pages hold ten items, from 140 to 698.
        itens.forEachIndexed { indice, item ->
            if (y > 710f) {
                novaPagina()
                y = 140f
            }

            desenharTexto(
                "${indice + 1}. ${item.tipoJogo}",
                35f,
                y,
                12f,
                textoEscuro,
                true
            )

            val numeros = formatarNumerosItem(item)

            desenharTexto(
                numeros,
                35f,
                y + 20f,
                15f,
                textoEscuro,
                true
            )

            desenharTexto(
                formatarPremios(
                    item.premioDo,
                    item.premioAo
                ),
                300f,
                y,
                10f,
                textoSuave,
                true
            )

            desenharTexto(
                formatarMoedaDetalhe(item.valorTotal),
                465f,
                y,
                11f,
                verde,
                true
            )

            if (item.apurado) {
                val textoApuracao = if (item.premiado) {
                    "Premiado • ${formatarMoedaDetalhe(item.valorPremio)}"
                } else {
                    "Não premiado"
                }

                desenharTexto(
                    textoApuracao,
                    300f,
                    y + 20f,
                    10f,
                    if (item.premiado) verde else textoSuave,
                    true
                )
            }

            y += 62f
        }

        // Past 670, the total and everything after it start on a new page at 150.
        if (y > 670f) {
            novaPagina()
            y = 150f
        }

        desenharTexto(
            "TOTAL DA POULE",
            35f,
            y + 20f,
            13f,
            verdeEscuro,
            true
        )

        desenharTexto(
            formatarMoedaDetalhe(aposta.valor),
            430f,
            y + 20f,
            17f,
            verde,
            true
        )

        // The payment row sits 62 below the total block's y, and the optional method and date
        // lines follow at +20 and +40 without moving y.
        y += 62f

        desenharTexto(
            "Pagamento: ${aposta.statusPagamentoDescricao}",
            35f,
            y,
            11f,
            textoEscuro,
            true
        )

        aposta.formaPagamento
            ?.takeIf { it.isNotBlank() }
            ?.let {
                desenharTexto(
                    "Forma: $it",
                    35f,
                    y + 20f,
                    10f,
                    textoSuave
                )
            }

        aposta.dataPagamento
            ?.takeIf { it.isNotBlank() }
            ?.let {
                desenharTexto(
                    "Pago em: ${formatarDataHoraDetalhe(it)}",
                    35f,
                    y + 40f,
                    10f,
                    textoSuave
                )
            }
        if (
            aposta.situacao == "PREMIADA" ||
            aposta.situacao == "NÃO PREMIADA"
        ) {
            // The result block starts 80 below the payment row, clearing the optional lines.
            y += 80f

            val premiada = aposta.situacao == "PREMIADA"

            desenharTexto(
                if (premiada) {
                    "POULE PREMIADA"
                } else {
                    "POULE NÃO PREMIADA"
                },
                35f,
                y,
                14f,
                if (premiada) verde else textoSuave,
                true
            )

            desenharTexto(
                "Jogos premiados: ${aposta.quantidadeAcertos}",
                35f,
                y + 25f,
                11f,
                textoEscuro,
                true
            )

            if (premiada) {
                desenharTexto(
                    "Prêmio recebido: ${formatarMoedaDetalhe(aposta.valorPremio)}",
                    300f,
                    y + 25f,
                    12f,
                    verde,
                    true
                )
            }
        }

        if (aposta.codigoValidacao.isNotBlank()) {
            // The QR block needs 150 units from y - 12. Past 545 it moves to a new page; otherwise
            // it starts 75 lower. For example, y = 545 becomes 620 and the code spans 608 to 758,
            // above the footer at 815.
            if (y > 545f) {
                novaPagina()
                y = 150f
            } else {
                y += 75f
            }

            desenharTexto(
                "VALIDAR ESTA POULE",
                35f,
                y,
                14f,
                verdeEscuro,
                true
            )

            desenharTexto(
                "Escaneie o QR Code para consultar a situação oficial.",
                35f,
                y + 24f,
                10f,
                textoEscuro,
                true
            )

            desenharTexto(
                "Código: ${aposta.codigoValidacao}",
                35f,
                y + 46f,
                8f,
                textoSuave,
                true
            )

            val qrCode = gerarQrCodePoule(
                aposta = aposta,
                tamanhoPx = 500
            )

            // The 500-pixel QR is scaled into a 150-unit square in the right column, beside the
            // validation texts.
            canvas.drawBitmap(
                qrCode,
                null,
                RectF(
                    405f,
                    y - 12f,
                    555f,
                    y + 138f
                ),
                null
            )

            qrCode.recycle()
        }

        // The last page gets its footer here, because novaPagina only adds footers to pages it
        // closes.
        rodapePagina()

        // The page has to be finished before writeTo; close afterwards releases the document.
        pdf.finishPage(pagina)

        // Same naming as the PNG but with a .pdf extension; the email upload sends this file too.
        val arquivo = File(
            obterDiretorioCompartilhamento(),
            "poule-${aposta.poule}.pdf"
        )

        FileOutputStream(arquivo).use { stream ->
            pdf.writeTo(stream)
        }

        pdf.close()
        return arquivo
    }


    /**
     * Handles the email action: it validates input on the main thread, then generates the PDF and
     * uploads it on Dispatchers.IO, and reports the server's message.
     */
    private fun enviarComprovantePorEmail(
        aposta: ApostaDetalheCabecalho,
        itens: List<ApostaDetalheItem>,
        endereco: String
    ) {
        val email = endereco.trim()
        // The address is trimmed first, so surrounding spaces do not fail the pattern; an invalid
        // address stops before any file work.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            Toast.makeText(this, "Informe um e-mail válido.", Toast.LENGTH_LONG).show()
            return
        }

        val sessao = sessionManager.getAuthorization()
        if (sessao.isBlank()) {
            Toast.makeText(this, "Sessão inválida. Entre novamente no aplicativo.", Toast.LENGTH_LONG).show()
            return
        }

        // Immediate feedback; the result Toast appears only after generation and upload finish.
        Toast.makeText(this, "Preparando e enviando o comprovante...", Toast.LENGTH_SHORT).show()

        lifecycleScope.launch {
            try {
                // Both the PDF generation and the blocking OkHttp execute run here, off the main
                // thread.
                val resultado = withContext(Dispatchers.IO) {
                    val arquivo = gerarComprovantePdf(aposta, itens)
                    enviarPdfComprovanteBackend(
                        arquivo = arquivo,
                        aposta = aposta,
                        email = email,
                        authorization = sessao
                    )
                }

                Toast.makeText(
                    this@ApostaDetalheActivity,
                    resultado.mensagem,
                    if (resultado.sucesso) Toast.LENGTH_SHORT else Toast.LENGTH_LONG
                ).show()
            } catch (erro: Exception) {
                // Exceptions from drawing, file writing or the network, such as timeouts, are
                // reported as failure Toasts.
                Toast.makeText(
                    this@ApostaDetalheActivity,
                    "Não foi possível enviar o comprovante: ${erro.message ?: "erro desconhecido"}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    /**
     * Blocking upload that must run off the main thread. It posts the PDF, bet id, poule and email
     * as multipart form fields, sends the session value as the Authorization header, then reads a
     * JSON reply.
     */
    private fun enviarPdfComprovanteBackend(
        arquivo: File,
        aposta: ApostaDetalheCabecalho,
        email: String,
        authorization: String
    ): ResultadoEnvioEmailPoule {
        // Checks for a missing or empty file before any connection is opened.
        if (!arquivo.exists() || arquivo.length() <= 0L) {
            return ResultadoEnvioEmailPoule(false, "O PDF do comprovante não foi gerado.")
        }

        val mediaType = "application/pdf".toMediaType()
        // The file is streamed from disk as the "comprovante" part, with the PDF media type and
        // its own file name.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("apostaId", aposta.apostaId.toString())
            .addFormDataPart("poule", aposta.poule)
            .addFormDataPart("email", email)
            .addFormDataPart("comprovante", arquivo.name, arquivo.asRequestBody(mediaType))
            .build()

        val request = Request.Builder()
            .url(URL_ENVIAR_COMPROVANTE)
            .header("Authorization", authorization)
            .post(requestBody)
            .build()

        // use closes the response and releases the connection, even when the body is not JSON.
        OkHttpClient().newCall(request).execute().use { response ->
            val corpo = response.body?.string()
            // A non-JSON or empty body gives a null json, so the defaults below apply.
            val json = runCatching { JSONObject(corpo.orEmpty()) }.getOrNull()
            // A non-blank server message takes priority; otherwise the text depends on the HTTP
            // status.
            val mensagem = json?.optString("mensagem")
                ?.takeIf { it.isNotBlank() }
                ?: if (response.isSuccessful) {
                    "Comprovante enviado por e-mail."
                } else {
                    "Não foi possível enviar o comprovante."
                }
            // Elvis binds tighter than &&, so success needs a 2xx status plus a sucesso flag that
            // is true or missing, or no JSON at all. Status 200 with {"sucesso":false} is a
            // failure, while 200 with a plain-text body is a success.
            return ResultadoEnvioEmailPoule(
                sucesso = response.isSuccessful && json?.optBoolean("sucesso", true) ?: true,
                mensagem = mensagem
            )
        }
    }

    /**
     * Shares a generated file through the chooser. getUriForFile needs a provider registered under
     * this authority whose paths cover the cache folder, and it throws otherwise.
     */
    private fun abrirCompartilhamento(
        arquivo: File,
        formato: FormatoCompartilhamentoPoule,
        poule: String
    ) {
        val autoridade = "$packageName.fileprovider"

        val uri = FileProvider.getUriForFile(
            this,
            autoridade,
            arquivo
        )

        // The when is exhaustive over the formats, so a new format won't compile here until it
        // gets a MIME type.
        val mimeType = when (formato) {
            FormatoCompartilhamentoPoule.PNG -> "image/png"
            FormatoCompartilhamentoPoule.PDF -> "application/pdf"
        }

        val intent = Intent(Intent.ACTION_SEND).apply {
            type = mimeType
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, "BichoMania - Poule $poule")
            putExtra(Intent.EXTRA_TEXT, "BichoMania • Poule $poule")
            // Grants the receiving app temporary read access to the content URI; without it the
            // target app could not open the file.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The chooser lets the user pick the target app each time.
        startActivity(
            Intent.createChooser(
                intent,
                "Compartilhar Poule"
            )
        )
    }

    companion object {
        // The system property br.com.syvitra.poule.url points the poule host elsewhere (the stand-in).
        private val URL_POULE = System.getProperty("br.com.syvitra.poule.url", "https://api.poule.example/")
        /**
         * Built once when the companion is initialized, so the property has to be set before the
         * class is first used. The base must end with a slash, because the path is appended
         * directly.
         */
        private val URL_ENVIAR_COMPROVANTE = "${URL_POULE}poule/enviar-comprovante.php"
    }
}
