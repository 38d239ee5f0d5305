/*
 * Shows the list of draw results for a chosen period and lets the user expand each draw to see its
 * prize numbers. ResultadosActivity builds the session helper and mounts ResultadosScreen. It also
 * hands the screen a suspend loader that calls the results API with the stored authorization and
 * folds every outcome into a ResultadoListaResultados. ResultadosScreen owns the filter, loading,
 * error and list state, and re-runs the loader whenever the filter or the retry counter changes.
 * It then picks one of a loading, error, empty, single-column or two-column layout. Each list item
 * is a CardResultadoExtracao, which takes its badge from obterVisualStatusExtracao, draws its
 * prize rows through LinhaPremio and reformats its date with formatarDataHoraResultado.
 */
package br.com.syvitra

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.EmojiEvents
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.HourglassTop
import androidx.compose.material.icons.filled.LockClock
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.api.ResultadoExtracao
import br.com.syvitra.api.ResultadoPremio
import br.com.syvitra.api.RetrofitClient
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.ui.components.BichoManiaEmptyState
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Hosts the results screen without holding any UI state itself; it only supplies the user name, a
 * back action that closes the activity and the network loader.
 */
class ResultadosActivity : ComponentActivity() {

    /**
     * Assigned in onCreate before setContent, because both the name passed to the screen and every
     * load read from it; reading it before that assignment throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var sessionManager: SessionManager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        sessionManager = SessionManager(this)

        // The loader is passed to the screen as a function, so the screen can call it again for
        // each filter change or retry; each call runs inside the screen's effect coroutine, not
        // here.
        setContent {
            BichoManiaTheme {
                ResultadosScreen(
                    sessionManager.getNome(),
                    {
                        finish()
                    },
                    { filtro ->
                        carregarResultados(filtro)
                    }
                )
            }
        }
    }

    /**
     * Turns one API call into a ResultadoListaResultados instead of throwing to the caller: on
     * success it carries the server list, and on each failure path it carries a user-facing
     * message. The screen relies on that shape, reading resultados when sucesso is true and
     * mensagem otherwise.
     */
    private suspend fun carregarResultados(
        filtro: String
    ): ResultadoListaResultados {
        val authorization = sessionManager.getAuthorization()

        // A blank token returns here without any network call, so a cleared session shows the
        // error state with its retry button instead of sending a request.
        if (authorization.isBlank()) {
            return ResultadoListaResultados(
                sucesso = false,
                mensagem = "Sessão inválida."
            )
        }

        return try {
            val response = RetrofitClient.api.listarResultados(
                authorization,
                filtro
            )

            // Only a 2xx status reaches body parsing; any other HTTP code, such as 401 or 500,
            // falls to the generic message below, and the server's own text is not read.
            if (response.isSuccessful) {
                val body = response.body()

                // A 2xx reply still counts as a failure when the body is null or its sucesso flag
                // is false; comparing the safe call to true covers both cases in one test.
                if (body?.sucesso == true) {
                    ResultadoListaResultados(
                        sucesso = true,
                        resultados = body.resultados
                    )
                } else {
                    // Prefers the server's message; a null body and a null mensagem both fall back
                    // to the fixed text.
                    ResultadoListaResultados(
                        sucesso = false,
                        mensagem = body?.mensagem
                            ?: "Resposta inválida do servidor."
                    )
                }
            } else {
                ResultadoListaResultados(
                    sucesso = false,
                    mensagem = "Não foi possível carregar os resultados."
                )
            }
        } catch (erro: Exception) {
            // Network and conversion exceptions end up here; the exception's message is shown to
            // the user, or a placeholder when that message is null.
            ResultadoListaResultados(
                sucesso = false,
                mensagem = "Erro de comunicação: ${erro.message ?: "erro desconhecido"}"
            )
        }
    }
}

/**
 * Maps a draw to its label, colors and icon by testing the conditions in order, so the first match
 * wins. A draw with statusApuracao 1 is APURADA even when quantidadePremios is 0. With any other
 * status, 5 prizes give the awaiting badge and 0 prizes give ENCERRADA.
 */
fun obterVisualStatusExtracao(resultado: ResultadoExtracao): VisualStatusExtracao {
    return when {
        resultado.statusApuracao == 1 -> VisualStatusExtracao(
            texto = "APURADA",
            cor = BichoManiaColors.verdeSecundario,
            fundo = BichoManiaColors.verdeMuitoClaro,
            icone = Icons.Default.CheckCircle
        )

        // Reached only when the status is not 1, so prizes that are published but not yet settled
        // get the warning color, with the same color at 12% alpha as the background.
        resultado.quantidadePremios > 0 -> VisualStatusExtracao(
            texto = "RESULTADO DISPONÍVEL • AGUARDANDO APURAÇÃO",
            cor = BichoManiaColors.aviso,
            fundo = BichoManiaColors.aviso.copy(alpha = 0.12f),
            icone = Icons.Default.HourglassTop
        )

        else -> VisualStatusExtracao(
            texto = "ENCERRADA",
            cor = BichoManiaColors.textoSecundario,
            fundo = BichoManiaColors.desabilitado.copy(alpha = 0.18f),
            icone = Icons.Default.LockClock
        )
    }
}

/**
 * Keeps only its own remembered UI state; the caller decides how the name, the back navigation and
 * the loading work, which is what lets the preview pass a fake loader.
 */
@Composable
fun ResultadosScreen(
    nomeUsuario: String,
    onVoltar: () -> Unit,
    onCarregar: suspend (String) -> ResultadoListaResultados
) {
    val fundoClaro = BichoManiaColors.fundoClaro
    val textoPrincipal = BichoManiaColors.textoPrincipal
    val textoSecundario = BichoManiaColors.textoSecundario

    // Starts at HOJE, and remember does not outlive the composition, so a freshly built screen's
    // first load asks for today's draws.
    var filtroSelecionado by remember { mutableStateOf(FiltroResultados.HOJE) }
    // Starts as true so that the first frame shows the spinner and not the empty state before the
    // effect has run.
    var carregando by remember { mutableStateOf(true) }
    var mensagemErro by remember { mutableStateOf("") }
    var resultados by remember { mutableStateOf<List<ResultadoExtracao>>(emptyList()) }
    // A retry counter whose only job is to serve as an effect key; incrementing it re-runs the
    // load even when the filter has not changed.
    var tentativa by remember { mutableIntStateOf(0) }
    val tipoTela = obterTipoTela()
    // Only the phone screen type gets the single column; every other screen type falls through to
    // the two-column grid branch.
    val modoCelular = tipoTela == TipoTela.CELULAR

    // Restarts whenever either key changes, and Compose cancels the previous run's coroutine
    // before starting the new one.
    LaunchedEffect(filtroSelecionado, tentativa) {
        carregando = true
        mensagemErro = ""

        // Passes the filter's parametro string and not the enum, so the loader and the API only
        // see the query value.
        val retorno = onCarregar(filtroSelecionado.parametro)

        // Cleared before the branch so that both outcomes leave the loading state; the when below
        // then chooses error or list from the other fields.
        carregando = false

        if (retorno.sucesso) {
            resultados = retorno.resultados
            mensagemErro = ""
        } else {
            // If the failure message is blank, the when below skips the error branch and shows the
            // empty state; clearing the list here keeps results from a previous filter from
            // appearing in that case.
            resultados = emptyList()
            mensagemErro = retorno.mensagem
        }
    }

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = "Resultados",
                onVoltar = onVoltar
            )
        },
        containerColor = fundoClaro
    ) { paddingInterno ->
        BichoManiaResponsiveContent(
            paddingInterno,
            Modifier,
            720.dp,
            1100.dp,
            1280.dp,
            0.dp,
            32.dp,
            48.dp,
            0.dp,
            0.dp
        ) {
            Column(
                modifier = Modifier.fillMaxSize()
            ) {
                FiltrosResultados(
                    filtroSelecionado = filtroSelecionado,
                    onFiltroSelecionado = { filtroSelecionado = it }
                )

                // The order matters: loading comes before error, error before empty, and only a
                // non-empty list with no error reaches the two layout branches.
                when {
                    carregando -> {
                        Box(
                            modifier = Modifier.fillMaxSize(),
                            contentAlignment = Alignment.Center
                        ) {
                            BichoManiaLoadingState(
                                mensagem = "Carregando resultados..."
                            )
                        }
                    }

                    // Tested with isNotBlank, so a message made only of whitespace counts as no
                    // error. Retry increments tentativa, which restarts the effect with the same
                    // filter.
                    mensagemErro.isNotBlank() -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(12.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            BichoManiaErrorState(
                                mensagem = mensagemErro,
                                titulo = "Não foi possível carregar os resultados",
                                onTentarNovamente = {
                                    tentativa += 1
                                }
                            )
                        }
                    }

                    // Any filter other than HOJE gets the month wording, so a new filter value
                    // would show the month title here unless this check is widened.
                    resultados.isEmpty() -> {
                        Box(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(12.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            BichoManiaEmptyState(
                                titulo = if (filtroSelecionado == FiltroResultados.HOJE) {
                                    "Nenhuma extração encerrada hoje"
                                } else {
                                    "Nenhuma extração encontrada neste mês"
                                },
                                mensagem = "As extrações encerradas e apuradas aparecerão aqui."
                            )
                        }
                    }

                    // On phones the two headings and the spacer sit inside the LazyColumn as one
                    // unkeyed first item, so they scroll away with the cards; in the grid branch
                    // the headings stay fixed above the grid.
                    modoCelular -> {
                        LazyColumn(
                            modifier = Modifier
                                .fillMaxSize()
                                .navigationBarsPadding(),
                            contentPadding = PaddingValues(
                                start = 12.dp,
                                end = 12.dp,
                                top = 10.dp,
                                bottom = 32.dp
                            ),
                            verticalArrangement = Arrangement.spacedBy(9.dp)
                        ) {
                            item {
                                Text(
                                    text = if (filtroSelecionado == FiltroResultados.HOJE) {
                                        "Extrações de hoje"
                                    } else {
                                        "Últimas 10 extrações do mês"
                                    },
                                    color = textoPrincipal,
                                    fontWeight = FontWeight.ExtraBold,
                                    fontSize = 19.sp
                                )

                                Text(
                                    text = "Toque em uma extração apurada para visualizar os prêmios.",
                                    color = textoSecundario,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Medium
                                )

                                Spacer(Modifier.height(4.dp))
                            }

                            // extracaoDataId is the item key, so ids must be unique within the
                            // list, because Compose lazy lists reject duplicate keys. The key also
                            // lets each card's remembered expansion follow its own draw when the
                            // list changes order.
                            items(
                                items = resultados,
                                key = { it.extracaoDataId }
                            ) { resultado ->
                                CardResultadoExtracao(
                                    resultado = resultado
                                )
                            }
                        }
                    }

                    else -> {
                        Column(
                            modifier = Modifier.fillMaxSize()
                        ) {
                            Text(
                                text = if (filtroSelecionado == FiltroResultados.HOJE) {
                                    "Extrações de hoje"
                                } else {
                                    "Últimas 10 extrações do mês"
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(start = 12.dp, end = 12.dp, top = 12.dp),
                                color = textoPrincipal,
                                fontWeight = FontWeight.ExtraBold,
                                fontSize = 20.sp
                            )

                            Text(
                                text = "Toque em uma extração apurada para visualizar os prêmios.",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 4.dp),
                                color = textoSecundario,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium
                            )

                            // Uses two fixed columns on every screen that is not a phone; only
                            // TABLET_GRANDE widens the padding and the gaps from 12 to 16 dp.
                            LazyVerticalGrid(
                                columns = GridCells.Fixed(2),
                                modifier = Modifier
                                    .fillMaxSize()
                                    .navigationBarsPadding(),
                                contentPadding = PaddingValues(
                                    start = if (tipoTela == TipoTela.TABLET_GRANDE) 16.dp else 12.dp,
                                    end = if (tipoTela == TipoTela.TABLET_GRANDE) 16.dp else 12.dp,
                                    top = 10.dp,
                                    bottom = 32.dp
                                ),
                                verticalArrangement = Arrangement.spacedBy(
                                    if (tipoTela == TipoTela.TABLET_GRANDE) 16.dp else 12.dp
                                ),
                                horizontalArrangement = Arrangement.spacedBy(
                                    if (tipoTela == TipoTela.TABLET_GRANDE) 16.dp else 12.dp
                                )
                            ) {
                                // Uses the same id key as the phone list, so the same uniqueness
                                // rule applies.
                                items(
                                    items = resultados,
                                    key = { it.extracaoDataId }
                                ) { resultado ->
                                    CardResultadoExtracao(
                                        resultado = resultado
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one tappable chip for each filter value and reports taps upward; the selection itself
 * lives in ResultadosScreen.
 */
@Composable
fun FiltrosResultados(
    filtroSelecionado: FiltroResultados,
    onFiltroSelecionado: (FiltroResultados) -> Unit
) {
    // Filtros com largura natural e rolagem horizontal.
    val filtrosScrollState = rememberScrollState()

    // widthIn caps the strip at 1100 dp after fillMaxWidth. horizontalScroll comes before padding,
    // so the padding scrolls together with the chips.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = 1100.dp)
            .background(BichoManiaColors.branco)
            .horizontalScroll(filtrosScrollState)
            .padding(horizontal = 10.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        // The chips follow the declaration order of the enum's entries.
        FiltroResultados.entries.forEach { filtro ->
            val selecionado = filtroSelecionado == filtro

            // Tapping the chip that is already selected writes the same enum value. The state does
            // not change, so the effect keys stay equal and no reload happens.
            Surface(
                modifier = Modifier.clickable {
                    onFiltroSelecionado(filtro)
                },
                shape = BichoManiaShapes.card,
                color = if (selecionado) {
                    BichoManiaColors.verdePrincipal
                } else {
                    BichoManiaColors.fundoClaro
                }
            ) {
                Text(
                    text = filtro.titulo,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 8.dp),
                    color = if (selecionado) {
                        BichoManiaColors.branco
                    } else {
                        BichoManiaColors.textoSecundario
                    },
                    fontSize = 12.sp,
                    fontWeight = FontWeight.ExtraBold
                )
            }
        }
    }
}

/**
 * Card visual da extração.
 * Os prêmios só aparecem após o usuário tocar/expandir.
 */
@Composable
fun CardResultadoExtracao(
    resultado: ResultadoExtracao,
    modifier: Modifier = Modifier
) {
    val verdeSecundario = BichoManiaColors.verdeSecundario
    val branco = BichoManiaColors.branco
    val textoPrincipal = BichoManiaColors.textoPrincipal
    val verdeMuitoClaro = BichoManiaColors.verdeMuitoClaro
    val textoSecundario = BichoManiaColors.textoSecundario
    // Worked out again on each recomposition from the draw; both the header circle and the status
    // pill below read it.
    val visual = obterVisualStatusExtracao(resultado)

    // Quando a lista recarrega, a chave do resultado evita manter o card expandido/recolhido
    // em uma extração que não corresponde mais ao item que estava na tela.
    var expandido by remember(resultado.extracaoDataId) {
        mutableStateOf(false)
    }

    // Whether the header is clickable and the arrow shows depends on quantidadePremios, while the
    // table below lists whatever the premios list holds.
    val possuiPremios = resultado.quantidadePremios > 0

    Card(
        modifier = modifier.fillMaxWidth(),
        shape = BichoManiaShapes.grande,
        colors = CardDefaults.cardColors(
            containerColor = branco
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp
        )
    ) {
        Column(
            modifier = Modifier.fillMaxWidth()
        ) {
            // Cabeçalho sempre visível.
            // Ao tocar aqui, os prêmios daquela extração aparecem abaixo.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = possuiPremios) {
                        // Only toggles while the clickable is enabled, so cards with no prizes
                        // stay collapsed.
                        expandido = !expandido
                    }
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(44.dp)
                        .background(
                            color = visual.fundo,
                            shape = CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // An APURADA draw shows a trophy here while the pill below shows the check
                    // icon; for the other statuses both places use the same icon.
                    Icon(
                        imageVector = if (resultado.statusApuracao == 1) {
                            Icons.Default.EmojiEvents
                        } else {
                            visual.icone
                        },
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                        tint = visual.cor
                    )
                }

                Spacer(Modifier.size(10.dp))

                Column(
                    modifier = Modifier.weight(1f)
                ) {
                    Text(
                        text = resultado.nomeExtracao,
                        color = textoPrincipal,
                        fontWeight = FontWeight.ExtraBold,
                        fontSize = 16.sp
                    )

                    // Número sempre aparece abaixo do nome.
                    Text(
                        text = "Número da Extração: ${resultado.extracaoDataId}",
                        color = textoSecundario,
                        fontWeight = FontWeight.Bold,
                        fontSize = 11.sp
                    )

                    Text(
                        text = formatarDataHoraResultado(resultado.dataHoraExtracao),
                        color = textoSecundario,
                        fontWeight = FontWeight.SemiBold,
                        fontSize = 12.sp
                    )

                    // A null, empty or blank description adds no line, so cards without one are
                    // one line shorter.
                    resultado.descricao
                        ?.takeIf { it.isNotBlank() }
                        ?.let { descricao ->
                            Text(
                                text = descricao,
                                color = verdeSecundario,
                                fontWeight = FontWeight.Medium,
                                fontSize = 11.sp
                            )
                        }

                    Spacer(Modifier.height(6.dp))

                    Surface(
                        shape = BichoManiaShapes.pequeno,
                        color = visual.fundo
                    ) {
                        Row(
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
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

                // Same test as possuiPremios; with 3 prizes the pill reads "3 prêmios".
                if (resultado.quantidadePremios > 0) {
                    Surface(
                        shape = BichoManiaShapes.medio,
                        color = verdeMuitoClaro
                    ) {
                        Text(
                            text = "${resultado.quantidadePremios} prêmios",
                            modifier = Modifier.padding(horizontal = 8.dp, vertical = 5.dp),
                            color = verdeSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 11.sp
                        )
                    }

                    Spacer(Modifier.size(5.dp))
                }

                if (possuiPremios) {
                    Icon(
                        imageVector = if (expandido) {
                            Icons.Default.ExpandLess
                        } else {
                            Icons.Default.ExpandMore
                        },
                        contentDescription = if (expandido) "Recolher" else "Expandir",
                        tint = textoSecundario
                    )
                }
            }

            // Also checks possuiPremios, so a card that stays expanded under the same id but then
            // receives data with zero prizes hides its table.
            AnimatedVisibility(
                visible = expandido && possuiPremios
            ) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 12.dp, end = 12.dp, bottom = 12.dp)
                ) {
                    HorizontalDivider(
                        color = BichoManiaColors.borda
                    )

                    Spacer(Modifier.height(8.dp))

                    // The column weights 0.8, 1.1, 1.0, 0.8 and 0.8 and the 4 dp horizontal
                    // padding match LinhaPremio exactly, which keeps each heading above its
                    // values; the two must change together.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = "PRÊMIO",
                            modifier = Modifier.weight(0.8f),
                            color = textoSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp
                        )

                        Text(
                            text = "MILHAR",
                            modifier = Modifier.weight(1.1f),
                            color = textoSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp
                        )

                        Text(
                            text = "CENT.",
                            modifier = Modifier.weight(1.0f),
                            color = textoSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp
                        )

                        Text(
                            text = "DEZ.",
                            modifier = Modifier.weight(0.8f),
                            color = textoSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp
                        )

                        Text(
                            text = "GRUPO",
                            modifier = Modifier.weight(0.8f),
                            color = textoSecundario,
                            fontWeight = FontWeight.ExtraBold,
                            fontSize = 10.sp
                        )
                    }

                    Spacer(Modifier.height(4.dp))

                    // Sorted by prize position in ascending order, so rows that arrive as 3, 1, 2
                    // render as 1, 2, 3; sortedBy builds a new list and leaves the draw's own list
                    // as it is.
                    resultado.premios.sortedBy { it.premio }.forEach { premio ->
                        LinhaPremio(premio)
                    }
                }
            }
        }
    }
}

/**
 * Emits a row and a divider as two siblings, so it needs a vertical container such as the card's
 * Column for the divider to fall under its row.
 */
@Composable
fun LinhaPremio(
    premio: ResultadoPremio,
    modifier: Modifier = Modifier
) {
    val verdeMuitoClaro = BichoManiaColors.verdeMuitoClaro
    val verdeSecundario = BichoManiaColors.verdeSecundario
    val textoPrincipal = BichoManiaColors.textoPrincipal
    val borda = BichoManiaColors.borda

    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Surface(
            modifier = Modifier.weight(0.8f),
            shape = BichoManiaShapes.pequeno,
            color = verdeMuitoClaro
        ) {
            // Shows the prize position with an ordinal sign, so 1 becomes 1º.
            Text(
                text = "${premio.premio}º",
                modifier = Modifier.padding(horizontal = 6.dp, vertical = 4.dp),
                color = verdeSecundario,
                fontWeight = FontWeight.ExtraBold,
                fontSize = 12.sp
            )
        }

        Text(
            text = premio.milhar,
            modifier = Modifier.weight(1.1f),
            color = textoPrincipal,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 15.sp
        )

        Text(
            text = premio.centena,
            modifier = Modifier.weight(1.0f),
            color = textoPrincipal,
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp
        )

        Text(
            text = premio.dezena,
            modifier = Modifier.weight(0.8f),
            color = textoPrincipal,
            fontWeight = FontWeight.Bold,
            fontSize = 13.sp
        )

        // Pads the group to two digits: 7 shows as 07, 25 stays 25, and a three-digit value is
        // left unchanged.
        Text(
            text = premio.grupo.toString().padStart(2, '0'),
            modifier = Modifier.weight(0.8f),
            color = verdeSecundario,
            fontWeight = FontWeight.ExtraBold,
            fontSize = 13.sp
        )
    }

    // Drawn after every row, including the last one, so the table ends with a line under its final
    // prize.
    HorizontalDivider(
        color = borda
    )
}

/**
 * Reformats a server date-time from year-month-day with seconds into day/month/year with hours and
 * minutes. When the input cannot be parsed, it returns the input unchanged, so a bad value is
 * shown raw and does not break the card.
 */
fun formatarDataHoraResultado(dataHora: String): String {
    return try {
        // Both formatters are created on each call, so no SimpleDateFormat instance, which is not
        // thread-safe, is shared between callers.
        val entrada = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        val saida = SimpleDateFormat("dd/MM/yyyy 'às' HH:mm", Locale.getDefault())

        // parse throws ParseException when the start of the text does not match the pattern, and
        // that is caught below; any text after a matching prefix is ignored. The elvis branch
        // covers parse's nullable return type.
        entrada.parse(dataHora)?.let { saida.format(it) } ?: dataHora
    } catch (_: Exception) {
        dataHora
    }
}

/**
 * Renders the screen with a loader that returns a fixed successful list at once, so the preview
 * shows an APURADA card with three prize rows and needs no network or session.
 */
@Preview(showBackground = true, showSystemUi = true)
@Composable
fun ResultadosScreenPreview() {
    BichoManiaTheme {
        ResultadosScreen(
            nomeUsuario = "JOANA",
            onVoltar = {},
            onCarregar = {
                ResultadoListaResultados(
                    sucesso = true,
                    mensagem = "",
                    resultados = listOf(
                        ResultadoExtracao(
                            extracaoDataId = 938308,
                            extracaoId = 1,
                            dataExtracao = "2026-04-25",
                            nomeExtracao = "FED",
                            dataHoraExtracao = "2026-04-25 19:00:00",
                            statusApuracao = 1,
                            descricao = "Federal",
                            premios = listOf(
                                ResultadoPremio(1, 1, "1234", "234", "34", 1),
                                ResultadoPremio(2, 2, "2345", "345", "45", 2),
                                ResultadoPremio(3, 3, "6543", "543", "43", 3)
                            )
                        ),
                        ResultadoExtracao(
                            extracaoDataId = 938309,
                            extracaoId = 2,
                            dataExtracao = "2026-04-25",
                            nomeExtracao = "BH NOITE",
                            dataHoraExtracao = "2026-04-25 21:20:00",
                            statusApuracao = 0,
                            descricao = "BH noite",
                            premios = emptyList()
                        )
                    )
                )
            }
        )
    }
}
