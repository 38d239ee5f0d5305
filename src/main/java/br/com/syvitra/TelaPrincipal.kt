/*
 * Builds the app's main screen from draws, Poule summaries and callbacks passed in by the caller.
 * TelaPrincipal loads its data through the suspend callbacks inside LaunchedEffect blocks keyed on
 * refreshAposta and on the chosen draw, then shows a greeting, shortcuts, a pending-payment card,
 * either the draw list or the selected draw's detail, a Poule summary and a last-Poule shortcut. A
 * positive repetirApostaId switches the draw list into picking a destination, and a confirmation
 * dialog then hands the shared state holders to repetirPoule in a coroutine. The exclusion dialog
 * and the repeat dialog sit outside the Scaffold, driven by flags that the cards set.
 * montarNomeExtracao and formatarExtracao turn a draw into its display lines, and CartaoPrincipal
 * and AtalhoMenu are the card layouts reused throughout.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.api.ApostaAbertaResponse
import br.com.syvitra.api.ExtracaoAberta
import br.com.syvitra.api.PagamentoPendenteResponse
import br.com.syvitra.model.OpcaoJogo
import br.com.syvitra.model.OpcoesJogo
import br.com.syvitra.ui.components.BichoManiaApostaExtracaoCard
import br.com.syvitra.ui.components.BichoManiaEmptyState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTypography
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Supplies the shared composable lambdas used below as button labels and icons, either passed as
 * content slots or invoked directly.
 */
private val singletons = `ComposableSingletons$MainActivityKt`

/**
 * "LOTECE 15:45" with uf "CE" gives "LOTECE 15:45 - CE"; a blank uf leaves the name alone.
 */
internal fun montarNomeExtracao(extracao: ExtracaoAberta): String {
    // A null uf and one made only of spaces both become empty, so the blank test covers both;
    // trimming turns " CE " into "- CE".
    val uf = extracao.uf?.trim().orEmpty()
    return if (uf.isBlank()) extracao.nome else "${extracao.nome} - $uf"
}

/**
 * Turns "2099-12-31 15:45:00" into "31/12/2099 15:45"; text that does not parse is returned as is.
 */
internal fun formatarExtracao(extracao: ExtracaoAberta): String {
    // Both the ParseException from parse and a null result fall back to the raw text, so the
    // caller always gets something to show.
    return try {
        val entrada = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val saida = SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault())
        // parse(String) reads from the start and may ignore trailing text, so "2099-12-31
        // 15:45:00.0" still becomes "31/12/2099 15:45".
        entrada.parse(extracao.dataHoraExtracao)?.let { saida.format(it) } ?: extracao.dataHoraExtracao
    } catch (_: Exception) {
        extracao.dataHoraExtracao
    }
}

/**
 * Main screen. A positive repetirApostaId puts it in repeat mode: the next draw picked becomes the
 * destination of the copy of that Poule.
 */
@Composable
fun TelaPrincipal(
    nomeUsuario: String,
    extracoes: List<ExtracaoAberta>,
    refreshAposta: Int,
    repetirApostaId: Long = 0L,
    pouleRepetida: String = "",
    onRepetirPoule: suspend (Long, Long) -> ResultadoRepeticaoPoule = { _, _ -> ResultadoRepeticaoPoule(false, "") },
    onConsultarAposta: suspend (Long) -> ApostaAbertaResponse?,
    onConsultarPagamentoPendente: suspend () -> PagamentoPendenteResponse?,
    onConsultarSituacaoAposta: suspend (Long) -> String?,
    onConsultarResumoPoules: suspend () -> ResumoPoulesMain,
    onConsultarUltimaPouleRepetivel: suspend () -> AtalhoUltimaPoule?,
    contadorNotificacoes: Int,
    onAbrirNotificacoes: () -> Unit,
    onAbrirPerfil: () -> Unit,
    onAbrirFavoritos: () -> Unit,
    onRepetirUltimaPoule: (AtalhoUltimaPoule) -> Unit,
    onPagarPendente: (Long) -> Unit,
    onJogoClick: (OpcaoJogo, ExtracaoAberta) -> Unit,
    onDeleteClick: (Long) -> Unit,
    onEncerrarClick: (Long) -> Unit,
    onHistoricoApostasClick: () -> Unit,
    onHistoricoResultadosClick: () -> Unit,
    onLogoutClick: () -> Unit
) {
    // The scope belongs to this composition, so the repeat coroutine launched from the dialog is
    // cancelled if the screen leaves composition.
    val scope = rememberCoroutineScope()

    // Kept as a MutableState holder rather than a delegated var so the holder itself can be passed
    // to repetirPoule, which can then set the selection.
    val extracaoSelecionadaState = remember { mutableStateOf<ExtracaoAberta?>(null) }
    // Read once per recomposition into a local val, which lets the branches below smart-cast it to
    // non-null and serves as a stable LaunchedEffect key.
    val extracaoSelecionada = extracaoSelecionadaState.value
    // These holders are not keyed, so they keep their values when a new repetirApostaId arrives;
    // the effects below overwrite them.
    var apostaEmCurso by remember { mutableStateOf(ApostaEmCurso()) }
    var situacaoAposta by remember { mutableStateOf<String?>(null) }
    var carregandoAposta by remember { mutableStateOf(false) }
    var confirmarExclusao by remember { mutableStateOf(false) }
    var pagamentoPendente by remember { mutableStateOf<PagamentoPendenteResponse?>(null) }
    var resumoPoules by remember { mutableStateOf(ResumoPoulesMain()) }
    var ultimaPoule by remember { mutableStateOf<AtalhoUltimaPoule?>(null) }

    // Keyed on the id, so a new repeat arriving through onNewIntent starts from a clean state.
    val processandoRepeticaoState = remember(repetirApostaId) { mutableStateOf(false) }
    val repeticaoSucessoState = remember(repetirApostaId) { mutableStateOf(false) }
    val mensagemRepeticaoState = remember(repetirApostaId) { mutableStateOf<String?>(null) }
    val repeticaoConcluidaState = remember(repetirApostaId) { mutableStateOf(false) }
    val extracaoRepeticaoPendenteState = remember(repetirApostaId) { mutableStateOf<ExtracaoAberta?>(null) }
    // With id 42 the mode stays on until something sets the concluded flag; with id 0 or below it
    // is never on.
    val modoRepeticao = repetirApostaId > 0 && !repeticaoConcluidaState.value

    // Runs on first composition and again whenever refreshAposta changes. The three calls run one
    // after another, so the summary waits for the payment query, and a new refresh value cancels a
    // run still in progress and starts over.
    LaunchedEffect(refreshAposta) {
        pagamentoPendente = onConsultarPagamentoPendente()
        resumoPoules = onConsultarResumoPoules()
        ultimaPoule = onConsultarUltimaPouleRepetivel()
    }

    // Restarts when the chosen draw or refreshAposta changes. Clearing first keeps the previous
    // draw's Poule from showing while the new one loads, and clearing the selection only resets.
    LaunchedEffect(extracaoSelecionada, refreshAposta) {
        apostaEmCurso = ApostaEmCurso()
        situacaoAposta = null
        if (extracaoSelecionada == null) return@LaunchedEffect
        carregandoAposta = true
        val resposta = onConsultarAposta(extracaoSelecionada.extracaoDataId)
        // A Poule counts as open only if the response succeeded, says it exists and carries an id;
        // a missing valor shows as 0.0 and a missing item count as 0.
        apostaEmCurso = if (resposta?.sucesso == true && resposta.existe && resposta.apostaId != null) {
            ApostaEmCurso(true, resposta.apostaId, resposta.valor ?: 0.0, resposta.quantidadeItens ?: 0)
        } else {
            ApostaEmCurso()
        }
        // The situation is fetched only for an open Poule, so the loading indicator stays up
        // through both calls.
        if (apostaEmCurso.existe) {
            situacaoAposta = onConsultarSituacaoAposta(apostaEmCurso.apostaId)
        }
        // Because a restart cancels the old run before this line, the new run sets the flag to
        // true again on its own.
        carregandoAposta = false
    }

    Scaffold(
        topBar = { BichoManiaTopBar(nomeUsuario = nomeUsuario) },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        BichoManiaResponsiveContent(paddingValues = paddingValues) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoM)
            ) {
                // The greeting takes weight 1f, so it fills the free width and pushes the two icon
                // buttons to the end of the row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(
                        text = "Olá, $nomeUsuario",
                        modifier = Modifier.weight(1f),
                        color = BichoManiaColors.verdePrincipal,
                        style = BichoManiaTypography.tituloCard
                    )
                    IconButton(onClick = onAbrirNotificacoes) {
                        BadgedBox(
                            badge = {
                                if (contadorNotificacoes > 0) {
                                    Badge { Text(contadorNotificacoes.toString()) }
                                }
                            },
                            content = singletons.iconeNotificacoes
                        )
                    }
                    IconButton(onClick = onAbrirPerfil, content = singletons.iconePerfil)
                }

                // Each shortcut takes weight 1f, so the two cards in a row split the width evenly.
                Row(horizontalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)) {
                    AtalhoMenu("Minhas apostas", Icons.AutoMirrored.Filled.ReceiptLong, onHistoricoApostasClick, Modifier.weight(1f))
                    AtalhoMenu("Favoritos", Icons.Default.Favorite, onAbrirFavoritos, Modifier.weight(1f))
                }
                Row(horizontalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)) {
                    AtalhoMenu("Resultados", Icons.Default.EmojiEvents, onHistoricoResultadosClick, Modifier.weight(1f))
                    AtalhoMenu("Sair", Icons.AutoMirrored.Filled.Logout, onLogoutClick, Modifier.weight(1f))
                }

                // Success messages show here on the main screen; failures show inside the repeat
                // dialog instead, so the two never appear together.
                if (repeticaoSucessoState.value && mensagemRepeticaoState.value != null) {
                    Text(
                        text = mensagemRepeticaoState.value.orEmpty(),
                        color = BichoManiaColors.verdeSecundario,
                        style = BichoManiaTypography.corpoPequeno
                    )
                }

                // Copied into a local because a delegated state property cannot be smart-cast; the
                // local lets pendente.apostaId be used as non-null inside the card.
                val pendente = pagamentoPendente
                // The card appears only when the query succeeded, a pending payment exists and it
                // has an id to pay.
                if (pendente != null && pendente.sucesso && pendente.existe && pendente.apostaId != null) {
                    CartaoPrincipal(BichoManiaColors.aviso.copy(alpha = 0.12f)) {
                        Text("Pagamento pendente", color = BichoManiaColors.aviso, style = BichoManiaTypography.tituloCard)
                        // When the response has no Poule number, the aposta id is shown in its
                        // place.
                        Text(
                            text = "Poule ${pendente.poule ?: pendente.apostaId} - ${formatarMoedaPagamento(pendente.valor ?: 0.0)}",
                            style = BichoManiaTypography.corpoPequeno
                        )
                        pendente.situacao?.let { Text(it, style = BichoManiaTypography.corpoPequeno) }
                        // The click passes the smart-cast apostaId from the same response the card
                        // displays.
                        Button(
                            onClick = { onPagarPendente(pendente.apostaId) },
                            shape = BichoManiaShapes.medio,
                            colors = ButtonDefaults.buttonColors(containerColor = BichoManiaColors.aviso),
                            content = singletons.textoBotaoConferirPagamento
                        )
                    }
                }

                // Shown only in repeat mode, naming the Poule being copied as pouleRepetida.
                if (modoRepeticao) {
                    CartaoPrincipal(BichoManiaColors.verdeMuitoClaro) {
                        Text("Repetindo a Poule $pouleRepetida", color = BichoManiaColors.verdePrincipal, style = BichoManiaTypography.tituloCard)
                        Text("Escolha a extração de destino para copiar os jogos.", style = BichoManiaTypography.corpoPequeno)
                        // Cancelling sets the concluded flag, which ends repeat mode; since the
                        // flags are keyed on the id, the screen stays out of the mode until a
                        // different repetirApostaId arrives.
                        TextButton(
                            onClick = { repeticaoConcluidaState.value = true },
                            content = singletons.textoBotaoCancelarModoRepeticao
                        )
                    }
                }

                Text("Extração", color = BichoManiaColors.textoPrincipal, style = BichoManiaTypography.subtitulo)

                // An empty list wins over everything. The list also stays up in repeat mode even
                // when a draw is already selected, so a tap there picks a destination instead of
                // opening the detail view.
                if (extracoes.isEmpty()) {
                    BichoManiaEmptyState(
                        titulo = "Nenhuma extração aberta",
                        mensagem = "Não há extrações abertas para apostas no momento."
                    )
                } else if (extracaoSelecionada == null || modoRepeticao) {
                    extracoes.forEach { extracao ->
                        Card(
                            onClick = {
                                if (modoRepeticao) {
                                    mensagemRepeticaoState.value = null
                                    extracaoRepeticaoPendenteState.value = extracao
                                } else {
                                    extracaoSelecionadaState.value = extracao
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            shape = BichoManiaShapes.grande,
                            colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCard)
                        ) {
                            Column(Modifier.padding(BichoManiaDimens.espacoM)) {
                                Text(montarNomeExtracao(extracao), color = BichoManiaColors.verdePrincipal, style = BichoManiaTypography.subtitulo)
                                Text(formatarExtracao(extracao), color = BichoManiaColors.textoSecundario, style = BichoManiaTypography.corpoPequeno)
                            }
                        }
                    }
                } else {
                    // Detail view of the selected draw, with the item count of the open Poule, or
                    // 0 when there is none.
                    BichoManiaApostaExtracaoCard(
                        nomeExtracao = montarNomeExtracao(extracaoSelecionada),
                        dataHoraExtracao = formatarExtracao(extracaoSelecionada),
                        quantidadeItens = apostaEmCurso.quantidadeItens
                    )
                    // Clearing the selection brings the list back, and the effect keyed on the
                    // draw resets the open Poule.
                    TextButton(
                        onClick = { extracaoSelecionadaState.value = null },
                        content = singletons.textoBotaoTrocarExtracao
                    )

                    // The loading state takes priority, so an old Poule is never shown while the
                    // new lookup runs.
                    if (carregandoAposta) {
                        BichoManiaLoadingState(mensagem = "Carregando Poule...")
                    } else if (apostaEmCurso.existe) {
                        CartaoPrincipal(BichoManiaColors.verdeMuitoClaro) {
                            Text("Poule em andamento", color = BichoManiaColors.verdePrincipal, style = BichoManiaTypography.tituloCard)
                            Text(
                                text = "${apostaEmCurso.quantidadeItens} jogo(s) - ${formatarMoedaPagamento(apostaEmCurso.valor)}",
                                style = BichoManiaTypography.corpoPequeno
                            )
                            situacaoAposta?.let {
                                Text("Situação: $it", color = BichoManiaColors.verdeSecundario, fontWeight = FontWeight.Bold, style = BichoManiaTypography.corpoPequeno)
                            }
                            Row(horizontalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)) {
                                // Only raises the confirmation flag; deletion happens from the
                                // dialog below.
                                OutlinedButton(onClick = { confirmarExclusao = true }, shape = BichoManiaShapes.medio) {
                                    singletons.iconeExcluir()
                                    Spacer(Modifier.size(6.dp))
                                    Text("EXCLUIR", color = BichoManiaColors.erro, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
                                }
                                // Closes the open Poule through the caller, using the id loaded by
                                // the effect.
                                Button(
                                    onClick = { onEncerrarClick(apostaEmCurso.apostaId) },
                                    shape = BichoManiaShapes.medio,
                                    colors = ButtonDefaults.buttonColors(containerColor = BichoManiaColors.verdeSecundario),
                                    content = singletons.conteudoBotaoFinalizar
                                )
                            }
                        }
                    } else {
                        Text("Nenhuma Poule em andamento nesta extração.", color = BichoManiaColors.textoSecundario, style = BichoManiaTypography.corpoPequeno)
                    }

                    Text("Escolha o jogo", color = BichoManiaColors.textoPrincipal, style = BichoManiaTypography.subtitulo)
                    // Splits the games into rows of four; with ten games the rows hold 4, 4 and 2,
                    // and since each card has weight 1f the last two cards each take half the row.
                    OpcoesJogo.lista.chunked(4).forEach { linha ->
                        Row(horizontalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)) {
                            linha.forEach { jogo ->
                                Card(
                                    onClick = { onJogoClick(jogo, extracaoSelecionada) },
                                    modifier = Modifier.weight(1f),
                                    shape = BichoManiaShapes.medio,
                                    colors = CardDefaults.cardColors(containerColor = BichoManiaColors.verdeMuitoClaro)
                                ) {
                                    Column(
                                        modifier = Modifier
                                            .fillMaxWidth()
                                            .padding(vertical = BichoManiaDimens.espacoS, horizontal = BichoManiaDimens.espacoXS),
                                        horizontalAlignment = Alignment.CenterHorizontally
                                    ) {
                                        Icon(jogo.icone, contentDescription = null, tint = BichoManiaColors.verdeSecundario)
                                        Text(jogo.titulo, fontSize = 12.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center)
                                    }
                                }
                            }
                        }
                    }
                }

                // Always shown, with the default ResumoPoulesMain values until the first refresh
                // effect fills it.
                CartaoPrincipal(BichoManiaColors.fundoCard) {
                    Text("Minhas Poules", color = BichoManiaColors.verdePrincipal, style = BichoManiaTypography.tituloCard)
                    Text("Total: ${resumoPoules.total}", fontWeight = FontWeight.Bold, style = BichoManiaTypography.corpoPequeno)
                    Text("Em andamento: ${resumoPoules.emAndamento}", style = BichoManiaTypography.corpoPequeno)
                    Text("Aguardando pagamento: ${resumoPoules.aguardandoPagamento}", style = BichoManiaTypography.corpoPequeno)
                    Text("Aguardando resultado: ${resumoPoules.aguardandoResultado}", style = BichoManiaTypography.corpoPequeno)
                    Text("Aguardando apuração: ${resumoPoules.aguardandoApuracao}", style = BichoManiaTypography.corpoPequeno)
                    Text("Premiadas: ${resumoPoules.premiadas}", style = BichoManiaTypography.corpoPequeno)
                    Text("Não premiadas: ${resumoPoules.naoPremiadas}", style = BichoManiaTypography.corpoPequeno)
                    Text("Canceladas: ${resumoPoules.canceladas}", style = BichoManiaTypography.corpoPequeno)
                }

                // Copied into a local so the click lambda and the texts use the same non-null
                // value.
                val ultima = ultimaPoule
                // Hidden while in repeat mode; a null from the query also hides the card.
                if (ultima != null && !modoRepeticao) {
                    CartaoPrincipal(BichoManiaColors.fundoCard) {
                        Text("Última Poule", color = BichoManiaColors.verdePrincipal, style = BichoManiaTypography.tituloCard)
                        Text("Poule ${ultima.poule} - ${ultima.nomeExtracao}", style = BichoManiaTypography.corpoPequeno)
                        Text(ultima.dataAposta, color = BichoManiaColors.textoSecundario, style = BichoManiaTypography.corpoPequeno)
                        OutlinedButton(onClick = { onRepetirUltimaPoule(ultima) }, shape = BichoManiaShapes.medio) {
                            Text("Repetir Poule", fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }

    // The confirm button lowers the flag before calling onDeleteClick, so the dialog closes
    // whatever the deletion does.
    if (confirmarExclusao) {
        AlertDialog(
            onDismissRequest = { confirmarExclusao = false },
            title = { Text("Excluir Poule") },
            text = { Text("Deseja excluir a Poule em andamento desta extração?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        confirmarExclusao = false
                        onDeleteClick(apostaEmCurso.apostaId)
                    },
                    content = singletons.textoBotaoExcluir
                )
            },
            dismissButton = {
                TextButton(onClick = { confirmarExclusao = false }, content = singletons.textoBotaoCancelarExclusao)
            }
        )
    }

    // The dialog shows as long as a destination is pending; the list tap sets it and either cancel
    // path clears it.
    val extracaoDestino = extracaoRepeticaoPendenteState.value
    if (extracaoDestino != null) {
        AlertDialog(
            onDismissRequest = {
                if (!processandoRepeticaoState.value) extracaoRepeticaoPendenteState.value = null
            },
            title = { Text("Confirmar repetição") },
            text = {
                Column(verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoS)) {
                    Text("Os jogos da Poule $pouleRepetida serão copiados para a extração ${montarNomeExtracao(extracaoDestino)}.")
                    // While processing shows the spinner; otherwise a failure message from the
                    // last attempt is shown in the error colour.
                    if (processandoRepeticaoState.value) {
                        BichoManiaProcessingState(mensagem = "Repetindo Poule...")
                    } else if (!repeticaoSucessoState.value && mensagemRepeticaoState.value != null) {
                        Text(mensagemRepeticaoState.value.orEmpty(), color = BichoManiaColors.erro)
                    }
                }
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        processandoRepeticaoState.value = true
                        mensagemRepeticaoState.value = null
                        scope.launch {
                            // The processing flag and the cleared message are set before
                            // launching, so the confirm and cancel buttons are disabled at once.
                            // repetirPoule receives the holders themselves, not their values, so
                            // it can set the outcome, the concluded flag, the selection and the
                            // pending destination.
                            repetirPoule(
                                onRepetirPoule,
                                repetirApostaId,
                                extracaoDestino,
                                processandoRepeticaoState,
                                repeticaoSucessoState,
                                mensagemRepeticaoState,
                                repeticaoConcluidaState,
                                extracaoSelecionadaState,
                                extracaoRepeticaoPendenteState
                            )
                        }
                    },
                    enabled = !processandoRepeticaoState.value
                ) {
                    Text("Repetir", fontWeight = FontWeight.Bold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { extracaoRepeticaoPendenteState.value = null },
                    enabled = !processandoRepeticaoState.value,
                    content = singletons.textoBotaoCancelarRepeticao
                )
            }
        )
    }
}

/**
 * Full-width card with the given background that stacks its content in a padded column with small
 * spacing; it wraps every informational card on the screen.
 */
@Composable
private fun CartaoPrincipal(
    fundo: androidx.compose.ui.graphics.Color,
    conteudo: @Composable () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = fundo)
    ) {
        Column(
            modifier = Modifier.padding(BichoManiaDimens.espacoM),
            verticalArrangement = Arrangement.spacedBy(BichoManiaDimens.espacoXS)
        ) {
            conteudo()
        }
    }
}

/**
 * Clickable card showing an icon followed by a bold title; the caller's modifier carries the
 * weight that sizes it within its row.
 */
@Composable
private fun AtalhoMenu(
    titulo: String,
    icone: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Card(
        onClick = onClick,
        modifier = modifier,
        shape = BichoManiaShapes.medio,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCard)
    ) {
        Row(
            modifier = Modifier.padding(BichoManiaDimens.espacoM),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(icone, contentDescription = null, tint = BichoManiaColors.verdeSecundario)
            // Keeps the icon and the title apart by the small spacing step.
            Spacer(Modifier.size(BichoManiaDimens.espacoS))
            Text(titulo, color = BichoManiaColors.textoPrincipal, fontWeight = FontWeight.Bold, fontSize = 14.sp)
        }
    }
}
