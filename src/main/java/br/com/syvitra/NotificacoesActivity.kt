/*
 * Shows the user's in-app notification inbox and lets them mark items read, clear the inbox, or
 * open the bet an item points to. The activity owns all state: it reads the list from
 * NotificacaoInboxManager, passes it with callbacks to NotificacoesScreen, and bumps a counter
 * after each change so the list is read again. NotificacoesScreen draws a summary card with the
 * unread count, an action row, and either an empty state or a lazy list of CardNotificacaoApp
 * cards. Each card styles itself from its read flag and formats its timestamp through
 * formatarDataNotificacao. The composables hold no state of their own, and every user action flows
 * back up through the callbacks.
 */
package br.com.syvitra

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DeleteOutline
import androidx.compose.material.icons.filled.DoneAll
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.auth.SessionManager
import br.com.syvitra.notificacoes.NotificacaoAppItem
import br.com.syvitra.notificacoes.NotificacaoInboxManager
import br.com.syvitra.ui.components.BichoManiaEmptyState
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Has no fields; the inbox list and the refresh counter live in composition state created inside
 * setContent.
 */
class NotificacoesActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets content draw behind the system bars; the Scaffold's padding values, applied in
        // NotificacoesScreen, keep the content below the top bar.
        enableEdgeToEdge()

        setContent {
            BichoManiaTheme {
                // Incremented after each change to the inbox so the list is reloaded
                var refreshTick by remember { mutableIntStateOf(0) }
                // Keyed on refreshTick, so the list is read once, kept across recompositions, and
                // read again only when the tick changes. For example, onMarcarTodas moves the tick
                // from 0 to 1, the key differs, and listar runs again to return the updated lida
                // flags. A callback that changed the inbox without bumping the tick would leave
                // the screen showing the old list.
                val notificacoes = remember(refreshTick) { NotificacaoInboxManager.listar(this) }
                // Not wrapped in remember, so a new SessionManager is built and the name is read
                // again on every recomposition of this block.
                val nome = SessionManager(this).getNome()

                // onAbrir marks the item read and bumps the tick before navigating, so the item
                // already shows as read when the user comes back.
                NotificacoesScreen(
                    nomeUsuario = nome,
                    notificacoes = notificacoes,
                    onVoltar = { finish() },
                    onAbrir = { item ->
                        NotificacaoInboxManager.marcarComoLida(this, item.id)
                        refreshTick += 1
                        if (item.apostaId > 0L) {
                            // Reached only when apostaId is positive; items with 0 or a negative
                            // id are marked read but open nothing.
                            val intent = Intent(this, ApostaDetalheActivity::class.java).apply {
                                // The value is a Long stored under the key "apostaId", so the
                                // detail screen has to read it with this same key and type.
                                putExtra("apostaId", item.apostaId)
                            }
                            // This activity is not finished, so pressing back returns to the
                            // inbox.
                            startActivity(intent)
                        }
                    },
                    onMarcarTodas = {
                        NotificacaoInboxManager.marcarTodasComoLidas(this)
                        refreshTick += 1
                    },
                    onLimpar = {
                        NotificacaoInboxManager.limpar(this)
                        refreshTick += 1
                    }
                )
            }
        }
    }
}

/**
 * Tela de notificações do app.
 */
@Composable
fun NotificacoesScreen(
    nomeUsuario: String,
    notificacoes: List<NotificacaoAppItem>,
    onVoltar: () -> Unit,
    onAbrir: (NotificacaoAppItem) -> Unit,
    onMarcarTodas: () -> Unit,
    onLimpar: () -> Unit
) {
    // Counted from the list passed in on each composition. It drives the header icon, the subtitle
    // text and whether "Marcar lidas" is enabled. Three items with lida false, true and false give
    // 2.
    val naoLidas = notificacoes.count { !it.lida }

    // The top bar's back action calls onVoltar, which the activity maps to finish().
    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                tituloTela = "Notificações",
                onVoltar = onVoltar
            )
        },
        containerColor = MaterialTheme.colorScheme.background
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .padding(horizontal = 14.dp)
        ) {
            Spacer(Modifier.height(10.dp))

            // The summary card is shown even when the list is empty, in which case it reports zero
            // unread.
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = BichoManiaShapes.card,
                colors = CardDefaults.cardColors(
                    containerColor = BichoManiaColors.branco
                )
            ) {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier
                            .size(42.dp)
                            .background(BichoManiaColors.verdeMuitoClaro, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        // The active bell appears only while at least one notification is unread.
                        Icon(
                            imageVector = if (naoLidas > 0) {
                                Icons.Default.NotificationsActive
                            } else {
                                Icons.Default.Notifications
                            },
                            contentDescription = null,
                            tint = BichoManiaColors.verdePrincipal
                        )
                    }

                    Spacer(Modifier.size(10.dp))

                    Column(modifier = Modifier.weight(1f)) {
                        Text(
                            text = "CENTRAL DE NOTIFICAÇÕES",
                            color = BichoManiaColors.verdePrincipal,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.ExtraBold
                        )
                        // Only a count of exactly 1 uses the singular form; 0 and 2 or more fall
                        // to the plural, for example "0 notificações não lidas".
                        Text(
                            text = when (naoLidas) {
                                1 -> "1 notificação não lida"
                                else -> "$naoLidas notificações não lidas"
                            },
                            color = BichoManiaColors.textoSecundario,
                            fontSize = 12.sp
                        )
                    }
                }
            }

            // With an empty list the row is not composed at all, so neither button appears.
            if (notificacoes.isNotEmpty()) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Disabled when naoLidas is 0, so it cannot fire once everything is read.
                    // Limpar below stays enabled whenever the list has any items.
                    TextButton(onClick = onMarcarTodas, enabled = naoLidas > 0) {
                        Icon(Icons.Default.DoneAll, contentDescription = null)
                        Spacer(Modifier.size(5.dp))
                        Text("Marcar lidas")
                    }

                    TextButton(onClick = onLimpar) {
                        Icon(Icons.Default.DeleteOutline, contentDescription = null)
                        Spacer(Modifier.size(5.dp))
                        Text("Limpar")
                    }
                }
            }

            // weight(1f) makes this Box take all the height left under the summary card, so the
            // empty state is centred in that space rather than at the top.
            if (notificacoes.isEmpty()) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center
                ) {
                    BichoManiaEmptyState(
                        titulo = "Nenhuma notificação",
                        mensagem = "Quando houver resultado disponível ou uma Poule for apurada, o aviso aparecerá aqui."
                    )
                }
            } else {
                // fillMaxSize inside the Column fills only the space left below the header and
                // action row, and that area scrolls on its own.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    // Items are keyed by id so Compose can match cards across reloads after each
                    // tick. LazyColumn rejects duplicate keys at runtime, so ids in the list must
                    // be unique.
                    items(
                        items = notificacoes,
                        key = { notificacao -> notificacao.id }
                    ) { notificacao ->
                        CardNotificacaoApp(
                            item = notificacao,
                            onClick = { onAbrir(notificacao) }
                        )
                    }

                    // A trailing item that leaves a gap after the last card so it does not sit
                    // flush against the bottom edge.
                    item { Spacer(Modifier.height(12.dp)) }
                }
            }
        }
    }
}

/**
 * A stateless card in which every visual difference is chosen by item.lida; tapping it only calls
 * onClick.
 */
@Composable
fun CardNotificacaoApp(
    item: NotificacaoAppItem,
    onClick: () -> Unit
) {
    // Passing onClick makes the whole card clickable. Unread cards get the light green container
    // and 2dp elevation, while read cards are white with 1dp, so unread ones stand out in the
    // list.
    Card(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = BichoManiaShapes.card,
        colors = CardDefaults.cardColors(
            containerColor = if (item.lida) {
                BichoManiaColors.branco
            } else {
                BichoManiaColors.verdeMuitoClaro
            }
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = if (item.lida) 1.dp else 2.dp
        )
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(13.dp),
            verticalAlignment = Alignment.Top
        ) {
            // The icon circle uses the theme's surfaceVariant when read and the solid main green
            // when unread, with the icon tint inverted to match.
            Box(
                modifier = Modifier
                    .size(38.dp)
                    .background(
                        if (item.lida) MaterialTheme.colorScheme.surfaceVariant else BichoManiaColors.verdePrincipal,
                        CircleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Notifications,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (item.lida) {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    } else {
                        BichoManiaColors.branco
                    }
                )
            }

            Spacer(Modifier.size(10.dp))

            Column(modifier = Modifier.weight(1f)) {
                // Unread titles use ExtraBold and read titles use Bold, a second cue alongside the
                // colours.
                Text(
                    text = item.titulo,
                    color = BichoManiaColors.textoPrincipal,
                    fontSize = 14.sp,
                    fontWeight = if (item.lida) FontWeight.Bold else FontWeight.ExtraBold
                )

                Spacer(Modifier.height(3.dp))

                Text(
                    text = item.mensagem,
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 12.sp
                )

                Spacer(Modifier.height(6.dp))

                // The timestamp is formatted on every composition of the card; if formatting fails
                // the line shows an empty string.
                Text(
                    text = formatarDataNotificacao(item.dataHora),
                    color = BichoManiaColors.textoSecundario,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Medium
                )
            }

            // Draws a small green dot on the right edge only for unread items.
            if (!item.lida) {
                Box(
                    modifier = Modifier
                        .padding(top = 4.dp)
                        .size(9.dp)
                        .background(BichoManiaColors.verdePrincipal, CircleShape)
                )
            }
        }
    }
}

/**
 * Treats dataHora as epoch milliseconds and renders it as two-digit day, month, four-digit year
 * and 24-hour time, using the device's default time zone. A new formatter is built on each call,
 * so no instance is shared between callers. Any exception during formatting yields an empty string
 * instead of propagating.
 */
private fun formatarDataNotificacao(dataHora: Long): String {
    return try {
        SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.forLanguageTag("pt-BR")).format(Date(dataHora))
    } catch (e: Exception) {
        ""
    }
}

/**
 * Uses one unread and one read sample so both card styles show. The unread count is 1, which picks
 * the singular subtitle "1 notificação não lida", and the preview's callbacks do nothing.
 */
@Preview(showBackground = true)
@Composable
fun NotificacoesScreenPreview() {
    BichoManiaTheme {
        NotificacoesScreen(
            nomeUsuario = "Apostador Exemplo",
            notificacoes = listOf(
                NotificacaoAppItem(
                    id = 1L,
                    apostaId = 1L,
                    dataHora = System.currentTimeMillis(),
                    titulo = "Poule apurada",
                    mensagem = "A Poule 'Final do Dia' foi apurada como ganhadora de R$ 150,00 pela BANCA.",
                    tipo = "poule_ganhadora",
                    lida = false
                ),
                NotificacaoAppItem(
                    id = 2L,
                    apostaId = 2L,
                    dataHora = System.currentTimeMillis(),
                    titulo = "Resultado disponível",
                    mensagem = "O aliado Paulo Ribeiro está confirmou o 1° prêmio Cabeça.",
                    tipo = "resultado_disponivel",
                    lida = true
                )
            ),
            onVoltar = {},
            onAbrir = {},
            onMarcarTodas = {},
            onLimpar = {}
        )
    }
}
