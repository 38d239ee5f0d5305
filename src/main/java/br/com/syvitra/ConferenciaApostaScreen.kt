/*
 * Shows the review screen for a bet: a header with poule, draw and total, the list of its games
 * with edit, duplicate and delete actions, and a button to confirm and pay. Loading runs
 * onCarregarDetalhe inside a LaunchedEffect, and aplicarResultado writes the header, games and
 * error together. The delete and duplicate paths hand the same state holders, plus
 * onCarregarDetalhe, to excluirItemConferencia and duplicarItemConferencia. Choosing a game for
 * deletion or duplication parks it in its own state, which opens the matching dialog. The three
 * processing flags combine into ocupado, which locks the game buttons and the confirm button while
 * any request is running.
 */
package br.com.syvitra

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.api.ApostaDetalheCabecalho
import br.com.syvitra.api.ApostaDetalheItem
import br.com.syvitra.ui.components.BichoManiaEmptyState
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import kotlinx.coroutines.launch

/**
 * Puts a load result into the screen's states: header, games and error message all come from the
 * same result, so a failed load clears the list and shows its message.
 */
fun aplicarResultado(
    apostaState: MutableState<ApostaDetalheCabecalho?>,
    itensState: MutableState<List<ApostaDetalheItem>>,
    mensagemErroState: MutableState<String?>,
    resultado: ResultadoConferenciaAposta
) {
    // The three values are written back to back without suspending, so all of them are in place
    // before the next recomposition reads them. The screen never pairs a new header with an old
    // list.
    apostaState.value = resultado.aposta
    itensState.value = resultado.itens
    // The message is kept only for a failed result. A success always clears it, and that is what
    // takes the screen out of its error branch.
    mensagemErroState.value = if (resultado.sucesso) null else resultado.mensagem
}

/**
 * Short alias for the object that supplies the dialog titles, the cancel buttons' text and the
 * content of the button for going back to correct the bet.
 */
private val conferenciaSingletons = `ComposableSingletons$ConferenciaApostaActivityKt`

/** One game in a line, as the delete and duplicate dialogs show it. */
private fun descricaoItemConferencia(item: ApostaDetalheItem): String =
    "${item.tipoJogo} ${formatarNumerosItem(item)} • " +
        "${formatarPremios(item.premioDo, item.premioAo)} • ${formatarMoedaDetalhe(item.valorTotal)}"

/**
 * All screen state lives here. The suspend callbacks do the server work and the plain ones
 * navigate. onEditarItem receives the chosen game together with the current header.
 * onContinuarPagamento is not called directly; it is handed to confirmarConferencia.
 */
@Composable
fun ConferenciaApostaScreen(
    nome: String,
    apostaId: Long,
    refreshKey: Int,
    onCarregarDetalhe: suspend () -> ResultadoConferenciaAposta,
    onExcluirItem: suspend (Long) -> ResultadoOperacaoConferencia,
    onDuplicarItem: suspend (Long) -> ResultadoOperacaoConferencia,
    onEditarItem: (ApostaDetalheItem, ApostaDetalheCabecalho) -> Unit,
    onConferir: suspend () -> ResultadoOperacaoConferencia,
    onVoltar: () -> Unit,
    onContinuarPagamento: () -> Unit
) {
    // Read during composition, because the coroutines launched from the click handlers cannot read
    // LocalContext themselves.
    val context = LocalContext.current
    // Tied to this composition. Requests launched from it are cancelled when the screen leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Kept as MutableState objects rather than delegated vars, because aplicarResultado and the
    // helper functions receive them and write them directly.
    val apostaState = remember { mutableStateOf<ApostaDetalheCabecalho?>(null) }
    val itensState = remember { mutableStateOf<List<ApostaDetalheItem>>(emptyList()) }
    val mensagemErroState = remember { mutableStateOf<String?>(null) }
    // A non-null value here is what shows the delete dialog, and clearing it closes the dialog.
    // itemParaDuplicarState plays the same role for the duplicate dialog.
    val itemParaExcluirState = remember { mutableStateOf<ApostaDetalheItem?>(null) }
    val itemParaDuplicarState = remember { mutableStateOf<ApostaDetalheItem?>(null) }
    // One flag per kind of request. ocupado below is their OR.
    val processandoExclusaoState = remember { mutableStateOf(false) }
    val processandoDuplicacaoState = remember { mutableStateOf(false) }
    val confirmandoState = remember { mutableStateOf(false) }
    // Starts true, so the first frame shows the loading state rather than an empty screen.
    var carregando by remember { mutableStateOf(true) }
    // Bumped by the retry button. Because it is an effect key, each increment restarts the load.
    var tentativa by remember { mutableIntStateOf(0) }

    // refreshKey changes each time the Activity resumes, so a game edited on its bet screen shows
    // up here on return.
    LaunchedEffect(apostaId, refreshKey, tentativa) {
        // A reload leaves the previous header in place. carregando only matters while there is no
        // header yet.
        carregando = true
        // If any key changes while this call is pending, the effect is cancelled and restarted.
        // Only the latest load's result reaches aplicarResultado.
        val resultado = onCarregarDetalhe()
        aplicarResultado(apostaState, itensState, mensagemErroState, resultado)
        carregando = false
    }

    val aposta = apostaState.value
    val itens = itensState.value
    val mensagemErro = mensagemErroState.value
    // Example: while a delete is in flight, processandoExclusaoState is true, so ocupado is true.
    // Every game's buttons and the confirm button are then disabled, even though no duplicate or
    // confirmation is running.
    val ocupado = processandoExclusaoState.value ||
            processandoDuplicacaoState.value ||
            confirmandoState.value

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nome,
                tituloTela = "Confira sua Aposta",
                onVoltar = onVoltar,
                voltarHabilitado = !confirmandoState.value
            )
        },
        containerColor = BichoManiaColors.fundoClaro
    ) { paddingInterno ->
        BichoManiaResponsiveContent(paddingValues = paddingInterno) {
            // The error check comes first. Whenever mensagemErro is set, the retry view replaces
            // the list, even if a header is still stored.
            when {
                mensagemErro != null -> {
                    BichoManiaErrorState(
                        mensagem = mensagemErro,
                        titulo = "Não foi possível carregar a aposta",
                        onTentarNovamente = { tentativa += 1 }
                    )
                }

                // With no header and no load running, nothing is drawn here, for instance when a
                // load succeeds without a header.
                aposta == null -> {
                    if (carregando) {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            BichoManiaLoadingState(mensagem = "Carregando aposta...")
                        }
                    }
                }

                else -> {
                    Column(modifier = Modifier.fillMaxSize()) {
                        LazyColumn(
                            modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                            contentPadding = PaddingValues(vertical = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            item {
                                // The header counts the games in the current list, so the count
                                // follows itensState as soon as a delete or duplicate changes it.
                                CabecalhoConferencia(aposta = aposta, quantidadeJogos = itens.size)
                            }

                            // The empty state sits under the header. The confirm button below is
                            // disabled in the same case through itens.isNotEmpty().
                            if (itens.isEmpty()) {
                                item {
                                    BichoManiaEmptyState(
                                        titulo = "Nenhum jogo nesta aposta",
                                        mensagem = "Volte e adicione um jogo para continuar."
                                    )
                                }
                            }

                            // Keyed on apostaItemId, so each card keeps its identity when games
                            // are removed or inserted. LazyColumn rejects the same key appearing
                            // twice in one list, so the ids must be unique.
                            items(
                                items = itens,
                                key = { it.apostaItemId }
                            ) { item ->
                                CardItemConferencia(
                                    item = item,
                                    habilitado = !ocupado,
                                    onEditar = { onEditarItem(item, aposta) },
                                    onDuplicar = { itemParaDuplicarState.value = item },
                                    onExcluir = { itemParaExcluirState.value = item }
                                )
                            }
                        }

                        // Kept outside the LazyColumn so the action buttons stay visible however
                        // long the list is. navigationBarsPadding lifts them above the system
                        // navigation bar.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .navigationBarsPadding()
                                .padding(top = 8.dp),
                            verticalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            Button(
                                onClick = {
                                    scope.launch {
                                        // confirmarConferencia receives confirmandoState and the
                                        // payment callback, so raising the flag and moving on to
                                        // payment happen inside it, not in this handler.
                                        confirmarConferencia(
                                            onConfirmar = onConferir,
                                            context = context,
                                            onAbrirPagamento = onContinuarPagamento,
                                            confirmandoState = confirmandoState
                                        )
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(52.dp),
                                enabled = itens.isNotEmpty() && !ocupado,
                                shape = BichoManiaShapes.medio,
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = BichoManiaColors.verdeSecundario,
                                    contentColor = BichoManiaColors.branco
                                )
                            ) {
                                // The label follows confirmandoState, the same flag that disables
                                // this button through ocupado.
                                Text(
                                    text = if (confirmandoState.value) "CONFIRMANDO..." else "CONFIRMAR E PAGAR",
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            }

                            // Only a running confirmation disables going back, matching
                            // voltarHabilitado on the top bar. A pending delete or duplicate does
                            // not.
                            OutlinedButton(
                                onClick = onVoltar,
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(48.dp),
                                enabled = !confirmandoState.value,
                                shape = BichoManiaShapes.medio,
                                border = BorderStroke(1.dp, BichoManiaColors.verdeSecundario),
                                content = conferenciaSingletons.conteudoBotaoVoltarCorrigir
                            )
                        }
                    }
                }
            }
        }
    }

    // The dialog exists while a game is parked in itemParaExcluirState. Tapping outside closes it
    // only when no delete is running, so a request in flight keeps its dialog open.
    itemParaExcluirState.value?.let { item ->
        AlertDialog(
            onDismissRequest = {
                if (!processandoExclusaoState.value) itemParaExcluirState.value = null
            },
            title = conferenciaSingletons.tituloDialogoExclusao,
            text = {
                Text(text = descricaoItemConferencia(item))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // The helper receives every state holder and onCarregarDetalhe, so it
                            // can update the processing flag, the data, the error and the parked
                            // game itself. This dialog only launches it in the screen's scope.
                            excluirItemConferencia(
                                onExcluirItem = onExcluirItem,
                                item = item,
                                context = context,
                                onCarregar = onCarregarDetalhe,
                                processandoExclusaoState = processandoExclusaoState,
                                apostaState = apostaState,
                                itensState = itensState,
                                mensagemErroState = mensagemErroState,
                                itemParaExcluirState = itemParaExcluirState
                            )
                        }
                    },
                    enabled = !processandoExclusaoState.value
                ) {
                    Text(text = "SIM, EXCLUIR", color = BichoManiaColors.erro, fontWeight = FontWeight.ExtraBold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { itemParaExcluirState.value = null },
                    enabled = !processandoExclusaoState.value,
                    content = conferenciaSingletons.textoBotaoCancelarExclusao
                )
            }
        )
    }

    // Same pattern as the delete dialog, with its own parked game and its own processing flag
    // guarding dismissal and both buttons.
    itemParaDuplicarState.value?.let { item ->
        AlertDialog(
            onDismissRequest = {
                if (!processandoDuplicacaoState.value) itemParaDuplicarState.value = null
            },
            title = conferenciaSingletons.tituloDialogoDuplicacao,
            text = {
                Text(text = descricaoItemConferencia(item))
            },
            confirmButton = {
                TextButton(
                    onClick = {
                        scope.launch {
                            // As with deletion, the helper owns the whole flow: the flag, the
                            // request, applying data and errors, and clearing the parked game.
                            duplicarItemConferencia(
                                onDuplicarItem = onDuplicarItem,
                                item = item,
                                context = context,
                                onCarregar = onCarregarDetalhe,
                                processandoDuplicacaoState = processandoDuplicacaoState,
                                apostaState = apostaState,
                                itensState = itensState,
                                mensagemErroState = mensagemErroState,
                                itemParaDuplicarState = itemParaDuplicarState
                            )
                        }
                    },
                    enabled = !processandoDuplicacaoState.value
                ) {
                    Text(text = "SIM, DUPLICAR", color = BichoManiaColors.verdeSecundario, fontWeight = FontWeight.ExtraBold)
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { itemParaDuplicarState.value = null },
                    enabled = !processandoDuplicacaoState.value,
                    content = conferenciaSingletons.textoBotaoCancelarDuplicacao
                )
            }
        )
    }
}

/**
 * Read-only summary. The total is aposta.valor as the header carries it, not a sum of the games'
 * valorTotal, and the game count comes from the caller.
 */
@Composable
private fun CabecalhoConferencia(
    aposta: ApostaDetalheCabecalho,
    quantidadeJogos: Int
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.card,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCard)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Poule ${aposta.poule}",
                color = BichoManiaColors.verdePrincipal,
                fontSize = 20.sp,
                fontWeight = FontWeight.ExtraBold
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = aposta.nomeExtracao,
                color = BichoManiaColors.textoPrincipal,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold
            )
            // Unlike the history card, there is no fallback to a date-only field here;
            // dataHoraExtracao is formatted directly.
            Text(
                text = "Extração: ${formatarDataHoraDetalhe(aposta.dataHoraExtracao)}",
                color = BichoManiaColors.textoSecundario,
                fontSize = 13.sp
            )
            HorizontalDivider(
                modifier = Modifier.padding(vertical = 10.dp),
                color = BichoManiaColors.borda
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = "$quantidadeJogos jogo(s)",
                    modifier = Modifier.weight(1f),
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold
                )
                Text(
                    text = "Total: ${formatarMoedaDetalhe(aposta.valor)}",
                    color = BichoManiaColors.verdeSecundario,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * One game with its three actions. habilitado gates all three together, and each callback is
 * already bound to this game by the caller.
 */
@Composable
private fun CardItemConferencia(
    item: ApostaDetalheItem,
    habilitado: Boolean,
    onEditar: () -> Unit,
    onDuplicar: () -> Unit,
    onExcluir: () -> Unit
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(containerColor = BichoManiaColors.fundoCard)
    ) {
        Column(modifier = Modifier.padding(horizontal = 14.dp, vertical = 12.dp)) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = item.tipoJogo,
                        color = BichoManiaColors.textoSecundario,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.Bold
                    )
                    // formatarNumerosItem produces the game's numbers as the large central text.
                    // The delete and duplicate dialogs use the same formatter, so card and dialog
                    // show the same thing.
                    Text(
                        text = formatarNumerosItem(item),
                        color = BichoManiaColors.textoPrincipal,
                        fontSize = 20.sp,
                        fontWeight = FontWeight.ExtraBold
                    )
                    Text(
                        text = formatarPremios(item.premioDo, item.premioAo),
                        color = BichoManiaColors.textoSecundario,
                        fontSize = 13.sp
                    )
                }
                Text(
                    text = formatarMoedaDetalhe(item.valorTotal),
                    color = BichoManiaColors.verdeSecundario,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // EDITAR goes straight to the caller's navigation. DUPLICAR and EXCLUIR only park
                // the game, and the confirmation dialog does the rest.
                TextButton(onClick = onEditar, enabled = habilitado) {
                    Text(text = "EDITAR", fontWeight = FontWeight.ExtraBold)
                }
                TextButton(onClick = onDuplicar, enabled = habilitado) {
                    Text(text = "DUPLICAR", fontWeight = FontWeight.ExtraBold)
                }
                TextButton(onClick = onExcluir, enabled = habilitado) {
                    Text(text = "EXCLUIR", color = BichoManiaColors.erro, fontWeight = FontWeight.ExtraBold)
                }
            }
        }
    }
}
