/*
 * Holds ready-made composable lambdas for the bets screen: icons, labels, notices, a list spacer
 * and a preview. Each one is stored in a val of this object, so it is created once when the object
 * is first used and shared by every caller. They keep no state and capture nothing, but they must
 * be invoked from inside a composition like any @Composable function. The preview passes
 * ApostasScreen a loader that returns four fixed bets covering the prize-won, not-won,
 * awaiting-result and awaiting-tally situations, and no-op callbacks for back, new bet and item
 * click.
 */
package br.com.syvitra

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Replay
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import br.com.syvitra.api.ApostaListaItem
import br.com.syvitra.ui.theme.BichoManiaColors

/**
 * The suppressions cover the backticked object name and the scope receivers that the lambdas below
 * never read.
 */
@Suppress("UnusedReceiverParameter", "FunctionName", "UnusedParameter")
object `ComposableSingletons$ApostasActivityKt` {
    /**
     * The LazyItemScope receiver means this can only be passed where lazy-list item content is
     * expected, even though the body never reads the scope. It emits nothing but a 12 dp tall
     * spacer with no width set, so it adds vertical room without drawing anything.
     */
    internal val espacoFinalLista: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(12.dp))
    }

    /**
     * A star icon with a spoken description, tinted with the theme's aviso color. The padding
     * comes before the size in the modifier chain, so the 5 dp is added outside the 16 dp icon,
     * and the total footprint is 5 + 16 + 5 = 26 dp on each axis.
     */
    internal val iconeFavorita: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Star,
            contentDescription = "Poule favorita",
            tint = BichoManiaColors.aviso,
            modifier = Modifier.padding(5.dp).size(16.dp)
        )
    }

    /**
     * Plain text with no color, size or weight set, so it takes the text style and content color
     * of whatever composable hosts it.
     */
    internal val placeholderBusca: @Composable () -> Unit = {
        Text(
            text = "Poule, extração ou situação"
        )
    }

    /**
     * A null contentDescription marks this search icon as decorative, so accessibility services
     * skip it instead of announcing it.
     */
    internal val iconeBusca: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Search,
            contentDescription = null
        )
    }

    /**
     * Unlike the search icon, this close icon has a description, so accessibility services
     * announce it as the clear-search element.
     */
    internal val iconeLimparBusca: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Default.Close,
            contentDescription = "Limpar busca"
        )
    }

    /**
     * The RowScope receiver lets this be used as row-based content, such as a button body, and it
     * lays out its children left to right: an 18 dp replay icon, a 6 dp gap, then a 12 sp
     * extra-bold label. The icon's description is null because the label next to it already gives
     * the spoken text.
     */
    internal val conteudoBotaoRepetir: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.Default.Replay,
            contentDescription = null,
            modifier = Modifier.size(18.dp)
        )
        Spacer(modifier = Modifier.size(6.dp))
        Text(
            text = "REPETIR",
            fontSize = 12.sp,
            fontWeight = FontWeight.ExtraBold
        )
    }

    /**
     * Unstyled label text that, like the placeholder, inherits the host composable's text style.
     */
    internal val rotuloBusca: @Composable () -> Unit = {
        Text(
            text = "Buscar no histórico"
        )
    }

    /**
     * This notice shares its color, 11 sp semibold font and padding with the payment-confirmed
     * notice below, so a style change to one should be mirrored in the other to keep them alike.
     * The padding sits inside the text's own bounds, 11 dp left and right and 9 dp top and bottom.
     */
    internal val avisoAguardandoApuracao: @Composable () -> Unit = {
        Text(
            text = "Resultado disponível. Esta Poule aguarda a apuração dos jogos.",
            color = BichoManiaColors.verdeSecundario,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp)
        )
    }

    /**
     * Same styling as the awaiting-tally notice above, with only the message changed. Because both
     * are fixed values, any variation such as a different color per state would need separate
     * lambdas.
     */
    internal val avisoPagamentoConfirmado: @Composable () -> Unit = {
        Text(
            text = "Pagamento confirmado. Aguardando o resultado da extração.",
            color = BichoManiaColors.verdeSecundario,
            fontSize = 11.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.padding(horizontal = 11.dp, vertical = 9.dp)
        )
    }

    // Tela de apostas com dados fixos de exemplo, carregados por um loader que ignora o termo recebido
    internal val previewApostas: @Composable () -> Unit = {
        ApostasScreen(
            nomeUsuario = "Carlos",
            onCarregarApostas = {
                ResultadoListaApostas(
                    sucesso = true,
                    apostas = listOf(
                        ApostaListaItem(
                            apostaId = 23L,
                            poule = "0023",
                            extracaoDataId = 29L,
                            extracaoId = 2L,
                            nomeExtracao = "LOTECE 14:00 - CE",
                            descricao = "Loteria dos Sonhos Tarde",
                            dataExtracao = "2026-09-01",
                            dataHoraExtracao = "2026-09-01 14:00:00",
                            dataHoraFechamento = "2026-09-01 13:50:00",
                            extracaoStatus = 1,
                            dataAposta = "2026-09-01 12:00:00",
                            valor = 14.0,
                            status = 1,
                            statusDescricao = "Encerrada",
                            quantidadeItens = 14,
                            statusPagamento = 1,
                            statusPagamentoDescricao = "Pago",
                            pagamentoId = 50L,
                            formaPagamento = "PIX",
                            dataPagamento = "2026-09-01 12:05:00",
                            situacao = "PREMIADA",
                            apurada = true,
                            quantidadeAcertos = 14,
                            valorPremio = 23710.0,
                            situacaoApuracao = "Premiada"
                        ),
                        ApostaListaItem(
                            apostaId = 24L,
                            poule = "0024",
                            extracaoDataId = 29L,
                            extracaoId = 2L,
                            nomeExtracao = "LOTECE 14:00 - CE",
                            descricao = "Loteria dos Sonhos Tarde",
                            dataExtracao = "2026-09-01",
                            dataHoraExtracao = "2026-09-01 14:00:00",
                            dataHoraFechamento = "2026-09-01 13:50:00",
                            extracaoStatus = 1,
                            dataAposta = "2026-09-01 12:10:00",
                            valor = 10.0,
                            status = 1,
                            statusDescricao = "Encerrada",
                            quantidadeItens = 4,
                            statusPagamento = 1,
                            statusPagamentoDescricao = "Pago",
                            pagamentoId = 51L,
                            formaPagamento = "PIX",
                            dataPagamento = "2026-09-01 12:12:00",
                            situacao = "NÃO PREMIADA",
                            apurada = true,
                            quantidadeAcertos = 0,
                            valorPremio = 0.0,
                            situacaoApuracao = "Nao premiada"
                        ),
                        ApostaListaItem(
                            apostaId = 25L,
                            poule = "0025",
                            extracaoDataId = 30L,
                            extracaoId = 3L,
                            nomeExtracao = "LOTECE 15:45 - CE",
                            descricao = "Loteria dos Sonhos Tarde II",
                            dataExtracao = "2026-09-01",
                            dataHoraExtracao = "2026-09-01 15:45:00",
                            dataHoraFechamento = "2026-09-01 15:35:00",
                            extracaoStatus = 0,
                            dataAposta = "2026-09-01 13:00:00",
                            valor = 20.0,
                            status = 1,
                            statusDescricao = "Encerrada",
                            quantidadeItens = 3,
                            statusPagamento = 1,
                            statusPagamentoDescricao = "Pago",
                            pagamentoId = 52L,
                            formaPagamento = "PIX",
                            dataPagamento = "2026-09-01 13:05:00",
                            situacao = "AGUARDANDO RESULTADO",
                            apurada = false,
                            quantidadeAcertos = 0,
                            valorPremio = 0.0,
                            situacaoApuracao = null
                        ),
                        ApostaListaItem(
                            apostaId = 26L,
                            poule = "0026",
                            extracaoDataId = 31L,
                            extracaoId = 3L,
                            nomeExtracao = "LOTECE 14:00 - CE",
                            descricao = "Resultado disponível",
                            dataExtracao = "2026-09-03",
                            dataHoraExtracao = "2026-09-03 14:00:00",
                            dataHoraFechamento = "2026-09-03 13:50:00",
                            extracaoStatus = 1,
                            dataAposta = "2026-09-03 12:30:00",
                            valor = 50.0,
                            status = 1,
                            statusDescricao = "Encerrada",
                            quantidadeItens = 1,
                            statusPagamento = 1,
                            statusPagamentoDescricao = "Pago",
                            pagamentoId = 53L,
                            formaPagamento = "PIX",
                            dataPagamento = "2026-09-03 12:35:00",
                            situacao = "AGUARDANDO APURAÇÃO",
                            apurada = false,
                            quantidadeAcertos = 0,
                            valorPremio = 0.0,
                            situacaoApuracao = null
                        )
                    )
                )
            },
            onVoltar = {},
            onApostar = {  },
            onApostaClique = {}
        )
    }

}
