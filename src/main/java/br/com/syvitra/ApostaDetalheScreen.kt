/*
 * Shows the detail of one betting ticket (poule). It loads a header and its games through the
 * caller's suspend function, then renders a header card, one card per game and an actions block.
 * Three pieces of remembered state choose between the loading, error and content states, and a
 * retry counter runs the load again. The helpers at the top turn the API's raw date strings,
 * amounts, prize ranges, numbers and situation text into display text and colours. Sharing,
 * validation, repeating and e-mail sending are left to callbacks, which receive the loaded header
 * and items; the e-mail address is first collected in a dialog.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Block
import androidx.compose.material.icons.filled.EditNote
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.HighlightOff
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme

import java.text.NumberFormat
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Turns "2099-12-31 12:00:00" into "31/12/2099 12:00". Text that cannot be parsed is returned as
 * it came.
 */
fun formatarDataHoraDetalhe(dataHora: String): String {
    // New formatters are made on every call, so no SimpleDateFormat instance, which is not
    // thread-safe, is shared between callers.
    return try {
        val entrada = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.forLanguageTag("pt-BR"))
        val saida = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.forLanguageTag("pt-BR"))
        // parse reads from the start and ignores any trailing text, so "2099-12-31 12:00:00.0"
        // still gives "31/12/2099 12:00". The parser is lenient, so an out-of-range month such as
        // 13 rolls into the next year instead of failing.
        entrada.parse(dataHora)?.let { saida.format(it) } ?: dataHora
    } catch (_: Exception) {
        // Any failure returns the input unchanged, so the row still shows something. This includes
        // a blank string or a date-only value such as "2099-12-31", which throw ParseException.
        dataHora
    }
}

/**
 * Brazilian currency: 1234.5 gives "R$ 1.234,50" (the space after R$ is a no-break space).
 */
fun formatarMoedaDetalhe(valor: Double): String {
    // A new currency formatter is made on each call and always shows two fraction digits, so 10.0
    // becomes "R$ 10,00".
    return NumberFormat.getCurrencyInstance(Locale.forLanguageTag("pt-BR")).format(valor)
}

/**
 * 1 and 5 give "1º ao 5º"; a single prize, 1 and 1, gives "1º prêmio".
 */
fun formatarPremios(premioDo: Int, premioAo: Int): String {
    // Equal bounds collapse into a single-prize label; any other pair is shown as a range, in the
    // order given.
    return if (premioDo == premioAo) {
        "${premioDo}º prêmio"
    } else {
        "${premioDo}º ao ${premioAo}º"
    }
}

/**
 * The game's numbers, padded to the size of its type (milhar 4, centena 3, dezena and grupo 2) and
 * joined by " - " for duques and ternos. Without numbers, the API's description is shown.
 */
fun formatarNumerosItem(item: ApostaDetalheItem): String {
    // Null and blank numbers are dropped and the rest are trimmed, so a game with only numero1 set
    // gives a one-element list and no separator.
    val numeros = listOfNotNull(item.numero1, item.numero2, item.numero3)
        .map { it.trim() }
        .filter { it.isNotBlank() }

    if (numeros.isEmpty()) {
        // Games without individual numbers fall back to the description, and a null description
        // becomes an empty string.
        return item.numerosDescricao.orEmpty()
    }

    // Type ids 1 to 3 pad to four digits and ids 4 to 6 pad to three; every other id pads to two.
    // For example, id 5 with numbers "7" and " 45 " gives "007 - 045".
    val digitos = when (item.tipoJogoId) {
        1, 2, 3 -> 4
        4, 5, 6 -> 3
        else -> 2
    }

    // padStart never truncates, so a number already longer than the width, such as "12345" with
    // width 4, is shown whole.
    return numeros.joinToString(" - ") { it.padStart(digitos, '0') }
}

/**
 * The houses of a "casa" game (Milhar Casa, Centena Casa), as "Casa: 2"; empty for other games.
 */
fun formatarComplementoItem(item: ApostaDetalheItem): String {
    return when (item.tipoJogoId) {
        // Only type ids 3 and 6 carry houses. A null or blank casas also gives an empty string,
        // which the game card uses to hide the line.
        3, 6 -> item.casas?.trim()?.takeIf { it.isNotBlank() }?.let { "Casa: $it" }.orEmpty()
        else -> ""
    }
}

/**
 * Maps a ticket's situation text to the label, colours and icon of its badge. The text is trimmed
 * and upper-cased in the pt-BR locale before matching, so " premiada " matches PREMIADA. Both
 * spellings of "não premiada" show the accented label. Any unknown text is shown as it came,
 * upper-cased, with neutral colours and an info icon.
 */
fun obterVisualSituacaoDetalhe(situacao: String): VisualSituacaoDetalhe {
    val texto = situacao.trim().uppercase(Locale.forLanguageTag("pt-BR"))
    return when (texto) {
        "PREMIADA" -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.verdeSecundario,
            fundo = BichoManiaColors.verdeMuitoClaro,
            icone = Icons.Default.EmojiEvents
        )

        "NÃO PREMIADA", "NAO PREMIADA" -> VisualSituacaoDetalhe(
            texto = "NÃO PREMIADA",
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.HighlightOff
        )

        "AGUARDANDO PAGAMENTO", "PIX EXPIRADO" -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.aviso,
            fundo = BichoManiaColors.aviso.copy(alpha = 0.12f),
            icone = Icons.Default.Schedule
        )

        "PAGA", "AGUARDANDO RESULTADO", "AGUARDANDO APURAÇÃO" -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.verdeSecundario,
            fundo = BichoManiaColors.verdeMuitoClaro,
            icone = Icons.Default.HourglassTop
        )

        "EM ANDAMENTO" -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.verdePrincipal,
            fundo = BichoManiaColors.verdeClaro.copy(alpha = 0.5f),
            icone = Icons.Default.EditNote
        )

        "CANCELADA" -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.erro,
            fundo = BichoManiaColors.erro.copy(alpha = 0.1f),
            icone = Icons.Default.Block
        )

        else -> VisualSituacaoDetalhe(
            texto = texto,
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.Info
        )
    }
}

/**
 * Ticket detail screen. apostaId and the retry counter are the keys of the load effect, so the
 * load runs again when either changes. carregarDetalhe is not a key, so passing a new lambda alone
 * does not reload. The loaded header, the items and the typed e-mail are kept in remembered state
 * and passed unchanged to the callbacks.
 */
@Composable
fun ApostaDetalheScreen(
    apostaId: Long,
    nomeUsuario: String,
    onVoltar: () -> Unit,
    carregarDetalhe: suspend () -> ResultadoDetalheAposta,
    onCompartilhar: (ApostaDetalheCabecalho, List<ApostaDetalheItem>, FormatoCompartilhamentoPoule) -> Unit,
    onValidar: (ApostaDetalheCabecalho) -> Unit,
    onRepetir: (ApostaDetalheCabecalho) -> Unit,
    onEnviarEmail: (ApostaDetalheCabecalho, List<ApostaDetalheItem>, String) -> Unit
) {
    // Starts as true, so the first frame shows the loading state and not an empty error.
    var carregando by remember { mutableStateOf(true) }
    var mensagemErro by remember { mutableStateOf("") }
    var aposta by remember { mutableStateOf<ApostaDetalheCabecalho?>(null) }
    var itens by remember { mutableStateOf<List<ApostaDetalheItem>>(emptyList()) }
    // Retry counter. Raising it changes a LaunchedEffect key and restarts the load.
    var tentativa by remember { mutableIntStateOf(0) }
    var mostrarDialogoEmail by remember { mutableStateOf(false) }
    // The typed address is kept after the dialog closes, so reopening the dialog shows the last
    // value.
    var email by remember { mutableStateOf("") }

    // If apostaId or tentativa changes while a load is still running, the running coroutine is
    // cancelled and a new one starts.
    LaunchedEffect(apostaId, tentativa) {
        carregando = true
        mensagemErro = ""

        // This call suspends. If the screen leaves composition during the call, the coroutine is
        // cancelled and none of the assignments below run.
        val retorno = carregarDetalhe()

        carregando = false

        // A success flag with a null header is treated as a failure, so the content branch can
        // rely on a non-null ticket.
        if (retorno.sucesso && retorno.aposta != null) {
            aposta = retorno.aposta
            itens = retorno.itens
        } else {
            aposta = null
            itens = emptyList()
            // A blank server message is replaced by a generic one, so the error state never shows
            // empty text.
            mensagemErro = retorno.mensagem.ifBlank { "Não foi possível carregar a aposta." }
        }
    }

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = "Detalhe da Poule",
                onVoltar = onVoltar
            )
        },
        containerColor = BichoManiaColors.fundoClaro
    ) { paddingInterno ->
        BichoManiaResponsiveContent(paddingValues = paddingInterno) {
            // The state is copied to a local val so the null check below can smart-cast it; a
            // delegated state property cannot be smart-cast.
            val apostaAtual = aposta

            // Loading takes priority over everything else. After that, a missing ticket means an
            // error, because a successful load always sets it.
            when {
                carregando -> {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        BichoManiaLoadingState(mensagem = "Carregando Poule...")
                    }
                }

                apostaAtual == null -> {
                    // Retry raises tentativa, which restarts the LaunchedEffect above.
                    BichoManiaErrorState(
                        mensagem = mensagemErro,
                        titulo = "Não foi possível carregar a Poule",
                        onTentarNovamente = { tentativa += 1 }
                    )
                }

                else -> {
                    Column(
                        modifier = Modifier
                            .fillMaxSize()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoM)
                    ) {
                        CabecalhoDetalheAposta(aposta = apostaAtual)

                        Text(
                            text = "JOGOS DA POULE",
                            color = BichoManiaColors.verdePrincipal,
                            fontSize = 15.sp,
                            fontWeight = FontWeight.ExtraBold
                        )

                        // The index passed is zero-based and the card adds one, so the first game
                        // reads "1. ..." followed by its type.
                        itens.forEachIndexed { indice, item ->
                            CardItemDetalheAposta(indice = indice, item = item)
                        }

                        // Each action captures the current ticket and items. The e-mail action
                        // only opens the dialog; the send itself happens when the dialog is
                        // confirmed.
                        AcoesDetalheAposta(
                            onPng = { onCompartilhar(apostaAtual, itens, FormatoCompartilhamentoPoule.PNG) },
                            onPdf = { onCompartilhar(apostaAtual, itens, FormatoCompartilhamentoPoule.PDF) },
                            onEmail = { mostrarDialogoEmail = true },
                            onRepetir = { onRepetir(apostaAtual) },
                            onValidar = { onValidar(apostaAtual) }
                        )

                        Spacer(Modifier.height(BichoManiaDimens.espacoXL))
                    }

                    // The dialog lives inside the content branch, so it disappears whenever the
                    // screen leaves the content state.
                    if (mostrarDialogoEmail) {
                        // Tapping outside or pressing Cancel only hides the dialog and keeps the
                        // typed address. Confirming hides it first and then passes the ticket, the
                        // items and the field's text to onEnviarEmail.
                        AlertDialog(
                            onDismissRequest = { mostrarDialogoEmail = false },
                            title = tituloDialogoEmail,
                            text = {
                                Column {
                                    Text(
                                        text = "O PDF da Poule ${apostaAtual.poule} será enviado para o e-mail informado.",
                                        color = BichoManiaColors.textoSecundario,
                                        fontSize = 13.sp
                                    )
                                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                                    // The e-mail keyboard type only changes the soft keyboard.
                                    // Whatever text is in the field is what gets sent on confirm.
                                    OutlinedTextField(
                                        value = email,
                                        onValueChange = { email = it },
                                        modifier = Modifier.fillMaxWidth(),
                                        label = rotuloCampoEmail,
                                        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
                                        singleLine = true
                                    )
                                }
                            },
                            confirmButton = {
                                TextButton(
                                    onClick = {
                                        mostrarDialogoEmail = false
                                        onEnviarEmail(apostaAtual, itens, email)
                                    },
                                    content = textoBotaoEnviarEmail
                                )
                            },
                            dismissButton = {
                                TextButton(
                                    onClick = { mostrarDialogoEmail = false },
                                    content = textoBotaoCancelarEmail
                                )
                            }
                        )
                    }
                }
            }
        }
    }
}

/**
 * The label takes all spare width through weight(1f), so the value is drawn at its natural width
 * against the right edge.
 */
@Composable
private fun LinhaDetalheAposta(rotulo: String, valor: String) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = rotulo,
            modifier = Modifier.weight(1f),
            color = BichoManiaColors.textoSecundario,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        Text(
            text = valor,
            color = BichoManiaColors.textoPrincipal,
            fontSize = 13.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }
}

/**
 * Header card: poule number with a situation badge, draw name, optional description, then label
 * and value rows for dates, amount and payment. The payment method and payment date rows appear
 * only when their field is non-blank. The hit count appears only for settled tickets.
 */
@Composable
private fun CabecalhoDetalheAposta(aposta: ApostaDetalheCabecalho) {
    val visual = obterVisualSituacaoDetalhe(aposta.situacao)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 2.dp)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "POULE ${aposta.poule}",
                    modifier = Modifier.weight(1f),
                    color = BichoManiaColors.verdePrincipal,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // The badge colours, icon and label all come from obterVisualSituacaoDetalhe, so
                // one mapping drives every situation.
                Surface(
                    shape = BichoManiaShapes.pequeno,
                    color = visual.fundo
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // The icon has no content description; the badge text beside it names the
                        // situation.
                        Icon(
                            imageVector = visual.icone,
                            contentDescription = null,
                            modifier = Modifier.size(15.dp),
                            tint = visual.cor
                        )
                        Spacer(Modifier.size(4.dp))
                        Text(
                            text = visual.texto,
                            color = visual.cor,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 11.sp
                        )
                    }
                }
            }

            Text(
                text = aposta.nomeExtracao,
                color = BichoManiaColors.textoPrincipal,
                fontSize = 16.sp,
                fontWeight = FontWeight.ExtraBold
            )

            // A null or blank description removes the line entirely.
            aposta.descricao
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    Text(
                        text = it,
                        color = BichoManiaColors.verdeSecundario,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium
                    )
                }

            HorizontalDivider(color = BichoManiaColors.borda)

            // Dates go through formatarDataHoraDetalhe, so a value that cannot be parsed is shown
            // raw instead of failing.
            LinhaDetalheAposta("Extração", formatarDataHoraDetalhe(aposta.dataHoraExtracao))
            LinhaDetalheAposta("Data da aposta", formatarDataHoraDetalhe(aposta.dataAposta))
            LinhaDetalheAposta("Valor", formatarMoedaDetalhe(aposta.valor))
            // The payment status is shown exactly as the API describes it.
            LinhaDetalheAposta("Pagamento", aposta.statusPagamentoDescricao)

            aposta.formaPagamento
                ?.takeIf { it.isNotBlank() }
                ?.let { LinhaDetalheAposta("Forma", it) }

            aposta.dataPagamento
                ?.takeIf { it.isNotBlank() }
                ?.let { LinhaDetalheAposta("Pago em", formatarDataHoraDetalhe(it)) }

            // The hit count is shown only after the ticket is settled; zero shows as "0".
            if (aposta.apurada) {
                LinhaDetalheAposta("Jogos premiados", aposta.quantidadeAcertos.toString())
            }

            // The prize row appears only when the situation text is exactly "PREMIADA", with case
            // and spacing as received.
            if (aposta.situacao == "PREMIADA") {
                LinhaDetalheAposta("Prêmio", formatarMoedaDetalhe(aposta.valorPremio))
            }
        }
    }
}

/**
 * Card for one game. The left column shows the position and type, the padded numbers, an optional
 * houses line and the prize range. The right column shows the amount and, once the game is
 * settled, its outcome.
 */
@Composable
private fun CardItemDetalheAposta(indice: Int, item: ApostaDetalheItem) {
    val complemento = formatarComplementoItem(item)

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco),
        elevation = CardDefaults.cardElevation(defaultElevation = 1.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(12.dp),
            verticalAlignment = Alignment.Top
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = "${indice + 1}. ${item.tipoJogo}",
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    text = formatarNumerosItem(item),
                    color = BichoManiaColors.textoPrincipal,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                if (complemento.isNotBlank()) {
                    Text(
                        text = complemento,
                        color = BichoManiaColors.verdeSecundario,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                Text(
                    text = formatarPremios(item.premioDo, item.premioAo),
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = formatarMoedaDetalhe(item.valorTotal),
                    color = BichoManiaColors.verdeSecundario,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                // The outcome appears only after the game is settled; an unsettled game shows just
                // its amount.
                if (item.apurado) {
                    Text(
                        text = if (item.premiado) "PREMIADO" else "NÃO PREMIADO",
                        color = if (item.premiado) BichoManiaColors.verdeSecundario else BichoManiaColors.textoSecundario,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.ExtraBold
                    )

                    // The prize amount is shown only for winning games.
                    if (item.premiado) {
                        Text(
                            text = "Prêmio: ${formatarMoedaDetalhe(item.valorPremio)}",
                            color = BichoManiaColors.verdeSecundario,
                            fontSize = 11.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * Action block: a card with PNG and PDF share buttons side by side and an e-mail button, followed
 * by the repeat and validate buttons. It has no wrapper of its own, so these siblings stack inside
 * the caller's Column and take its spacing.
 */
@Composable
private fun AcoesDetalheAposta(
    onPng: () -> Unit,
    onPdf: () -> Unit,
    onEmail: () -> Unit,
    onRepetir: () -> Unit,
    onValidar: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.branco)
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)
        ) {
            Text(
                text = "COMPARTILHAR COMPROVANTE",
                color = BichoManiaColors.verdePrincipal,
                fontSize = 13.sp,
                fontWeight = FontWeight.ExtraBold
            )

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)
            ) {
                // Both share buttons use weight(1f), so they split the row's width equally.
                OutlinedButton(
                    onClick = onPng,
                    modifier = Modifier.weight(1f),
                    shape = BichoManiaShapes.medio,
                    content = conteudoBotaoPng
                )
                OutlinedButton(
                    onClick = onPdf,
                    modifier = Modifier.weight(1f),
                    shape = BichoManiaShapes.medio,
                    content = conteudoBotaoPdf
                )
            }

            OutlinedButton(
                onClick = onEmail,
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.medio,
                content = conteudoBotaoEnviarEmail
            )
        }
    }

    // The height comes from the phone button dimension on every screen size.
    Button(
        onClick = onRepetir,
        modifier = Modifier
            .fillMaxWidth()
            .height(BichoManiaDimens.alturaBotaoCelular),
        shape = BichoManiaShapes.medio,
        colors = ButtonDefaults.buttonColors(
            containerColor = BichoManiaColors.verdeSecundario,
            contentColor = BichoManiaColors.branco
        ),
        content = conteudoBotaoRepetirPoule
    )

    OutlinedButton(
        onClick = onValidar,
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.medio,
        content = textoBotaoValidarPoule
    )
}

/**
 * The preview wraps the sample screen in the app theme, so colours and shapes resolve as they do
 * at runtime.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ApostaDetalheScreenPreview() {
    BichoManiaTheme {
        previewApostaDetalhe()
    }
}
