/*
 * Lists the user's tickets with filter chips, a text search and a favourites toggle stored on the
 * device. The selected filter and a retry counter key a LaunchedEffect that loads that filter's
 * tickets. The result is then narrowed in memory by the favourites set and the search text before
 * it is shown. Phones get one ticket per row, while larger screens pair tickets two per row. A
 * favourite change is written through FavoritosManager and the set is read again, so the list
 * recomposes.
 */
package br.com.syvitra

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaListaItem
import br.com.syvitra.favoritos.FavoritosManager
import br.com.syvitra.ui.components.BichoManiaEmptyState
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.TipoTela

/**
 * Supplies the shared composable lambdas used below for the search field's label, placeholder and
 * icons and for the blank item at the end of the list.
 */
private val historicoSingletons = `ComposableSingletons$ApostasActivityKt`

/**
 * Ticket history. The server answers each filter's `parametro`; FAVORITOS asks for every ticket
 * and keeps those marked on this device by FavoritosManager. The search narrows the loaded
 * tickets by poule, draw or situation.
 */
@Composable
fun ApostasScreen(
    nomeUsuario: String,
    filtroInicial: String = "",
    onVoltar: () -> Unit,
    onCarregarApostas: suspend (String) -> ResultadoListaApostas,
    onApostaClique: (ApostaListaItem) -> Unit,
    onApostar: (ApostaListaItem) -> Unit
) {
    val context = LocalContext.current
    // The manager is created once with the current context and reused across recompositions.
    val favoritosManager = remember { FavoritosManager(context) }

    // filtroInicial is matched against enum names exactly, and an unknown or empty value falls
    // back to TODAS. It is read only on the first composition, so a later change to the argument
    // does not move the selection.
    val filtroSelecionado = remember {
        mutableStateOf(
            FiltroApostas.entries.firstOrNull { it.name == filtroInicial } ?: FiltroApostas.TODAS
        )
    }
    // Favourite ids are read once here and refreshed only after a toggle on this screen.
    val favoritosIds = remember { mutableStateOf(favoritosManager.listarApostasFavoritas()) }
    var carregando by remember { mutableStateOf(true) }
    var mensagemErro by remember { mutableStateOf("") }
    var apostas by remember { mutableStateOf<List<ApostaListaItem>>(emptyList()) }
    var busca by remember { mutableStateOf("") }
    var tentativa by remember { mutableIntStateOf(0) }

    // Switching chips cancels any load still running and starts a new one for the new filter.
    LaunchedEffect(filtroSelecionado.value, tentativa) {
        carregando = true
        mensagemErro = ""

        val retorno = onCarregarApostas(filtroSelecionado.value.parametro)

        carregando = false

        if (retorno.sucesso) {
            apostas = retorno.apostas
        } else {
            // On failure the list is cleared, so tickets from the previous filter cannot reappear.
            apostas = emptyList()
            // If the failure message is blank, the error branch below is skipped and the empty
            // state shows instead.
            mensagemErro = retorno.mensagem
        }
    }

    // Toggles the favourite and then reads the whole set again, so the state always matches what
    // the manager stored.
    val alternarFavorito: (ApostaListaItem) -> Unit = { aposta ->
        favoritosManager.alternarFavorita(aposta.apostaId)
        favoritosIds.value = favoritosManager.listarApostasFavoritas()
    }

    // The search term is trimmed, so whitespace-only input counts as no search.
    val termo = busca.trim()
    // Both filters run on every recomposition. FAVORITOS keeps only tickets whose id is in the
    // set. The search matches poule, draw name, description (null counts as empty) or situation,
    // ignoring case. For example, "premi" matches both PREMIADA and NÃO PREMIADA.
    val apostasVisiveis = apostas
        .filter { filtroSelecionado.value != FiltroApostas.FAVORITOS || favoritosIds.value.contains(it.apostaId) }
        .filter { aposta ->
            termo.isEmpty() ||
                    aposta.poule.contains(termo, ignoreCase = true) ||
                    aposta.nomeExtracao.contains(termo, ignoreCase = true) ||
                    aposta.descricao.orEmpty().contains(termo, ignoreCase = true) ||
                    aposta.situacao.contains(termo, ignoreCase = true)
        }

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = "Minhas Apostas",
                onVoltar = onVoltar
            )
        },
        containerColor = BichoManiaColors.fundoClaro
    ) { paddingInterno ->
        BichoManiaResponsiveContent(
            paddingValues = paddingInterno,
            maxWidthTablet = 1100.dp,
            maxWidthTabletGrande = 1280.dp,
            paddingBottom = 0.dp
        ) { tipoTela ->
            Column(modifier = Modifier.fillMaxSize()) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .background(BichoManiaColors.branco)
                        .horizontalScroll(rememberScrollState())
                        .padding(horizontal = 10.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Chips follow the enum order. Tapping one sets the state that keys the
                    // LaunchedEffect.
                    FiltroApostas.entries.forEach { filtro ->
                        val selecionado = filtroSelecionado.value == filtro

                        Surface(
                            modifier = Modifier.clickable { filtroSelecionado.value = filtro },
                            shape = BichoManiaShapes.card,
                            color = if (selecionado) BichoManiaColors.verdePrincipal else BichoManiaColors.fundoClaro
                        ) {
                            Text(
                                text = filtro.titulo,
                                modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                                color = if (selecionado) BichoManiaColors.branco else BichoManiaColors.textoSecundario,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        }
                    }
                }

                OutlinedTextField(
                    value = busca,
                    onValueChange = { busca = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp),
                    label = historicoSingletons.rotuloBusca,
                    placeholder = historicoSingletons.placeholderBusca,
                    leadingIcon = historicoSingletons.iconeBusca,
                    trailingIcon = if (busca.isNotEmpty()) {
                        {
                            // The clear button appears only while the field has text, and it
                            // resets the search.
                            IconButton(
                                onClick = { busca = "" },
                                content = historicoSingletons.iconeLimparBusca
                            )
                        }
                    } else {
                        null
                    },
                    singleLine = true,
                    shape = BichoManiaShapes.medio
                )

                // The order matters: loading first, then a non-blank error, then empty, and only
                // then the layout for the screen type.
                when {
                    carregando -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            BichoManiaLoadingState(mensagem = "Carregando apostas...")
                        }
                    }

                    mensagemErro.isNotBlank() -> {
                        BichoManiaErrorState(
                            mensagem = mensagemErro,
                            titulo = "Não foi possível carregar as apostas",
                            onTentarNovamente = { tentativa += 1 }
                        )
                    }

                    // The empty text depends on why nothing shows; a search term takes priority
                    // over the favourites filter.
                    apostasVisiveis.isEmpty() -> {
                        BichoManiaEmptyState(
                            titulo = when {
                                termo.isNotEmpty() -> "Nenhuma Poule encontrada"
                                filtroSelecionado.value == FiltroApostas.FAVORITOS -> "Nenhuma Poule favorita"
                                else -> "Nenhuma aposta por aqui"
                            },
                            mensagem = when {
                                termo.isNotEmpty() -> "Nenhuma Poule corresponde à busca."
                                filtroSelecionado.value == FiltroApostas.FAVORITOS ->
                                    "Toque na estrela de uma Poule para guardá-la nos favoritos."
                                else -> "As suas Poules aparecerão aqui."
                            }
                        )
                    }

                    // Phones get a single column with one card per ticket, keyed by apostaId so
                    // rows keep their state when the list changes.
                    tipoTela == TipoTela.CELULAR -> {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .navigationBarsPadding(),
                            contentPadding = PaddingValues(top = 4.dp, bottom = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            items(
                                count = apostasVisiveis.size,
                                key = ItemKey({ it.apostaId }, apostasVisiveis),
                                contentType = ItemContentType(DefaultContentType, apostasVisiveis)
                            ) { index ->
                                ApostaItemContent(
                                    this,
                                    index,
                                    apostasVisiveis,
                                    onApostar,
                                    onApostaClique,
                                    favoritosIds,
                                    filtroSelecionado,
                                    alternarFavorito
                                )
                            }
                            // A final blank item follows the tickets.
                            item(content = historicoSingletons.espacoFinalLista)
                        }
                    }

                    else -> {
                        // Larger screens pair tickets two per row, and with an odd count the last
                        // row holds one. For example, 5 tickets give rows of 2, 2 and 1.
                        val linhas = apostasVisiveis.chunked(2)
                        val renderer = ApostasItemsRenderer(
                            linhas,
                            onApostar,
                            onApostaClique,
                            favoritosIds,
                            filtroSelecionado,
                            alternarFavorito
                        )

                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .navigationBarsPadding(),
                            contentPadding = PaddingValues(top = 4.dp, bottom = 20.dp),
                            verticalArrangement = Arrangement.spacedBy(12.dp)
                        ) {
                            // There is one lazy item per pair, with no keys, so rows are tracked
                            // by position.
                            items(count = linhas.size) { index ->
                                renderer(this, index)
                            }
                            // The same final blank item as in the phone layout.
                            item(content = historicoSingletons.espacoFinalLista)
                        }
                    }
                }
            }
        }
    }
}
