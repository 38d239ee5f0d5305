package br.com.syvitra

import android.widget.Toast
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
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela

import java.util.Locale

import kotlinx.coroutines.launch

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
        campoExtra: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta,
    onEditar: suspend (
        numeroAposta: String,
        tipoJogo: String,
        valorAposta: Double,
        premioDo: Int,
        premioAo: Int,
        campoExtra: String,
        dividirValor: Boolean
    ) -> ResultadoGravacaoAposta
) {
    val corFundo = MaterialTheme.colorScheme.background
    val corTexto = MaterialTheme.colorScheme.onBackground
    val corSecundaria = MaterialTheme.colorScheme.onSurfaceVariant

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tela = obterTipoTela()

    // Type ids map to the tipo strings sent to onConfirmar and onEditar. Id 2 is INVERTIDA, id 3
    // is CASA, and any other id, including the default 1, is NORMAL.
    var tipo by remember {
        mutableStateOf(
            when (tipoJogoIdInicial) {
                2 -> "INVERTIDA"
                3 -> "CASA"
                else -> "NORMAL"
            }
        )
    }
    var numero by remember { mutableStateOf(numeroInicial) }
    var casas by remember { mutableStateOf(casasInicial) }

    var valorAposta by remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                // pt-BR formatting uses a comma as the decimal separator, so 12.5 shows as
                // "12,50". The comma-to-dot replace when parsing lets this text round-trip. A zero
                // or negative initial amount leaves the field empty, so the user has to type one.
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }
    var dividir by remember { mutableStateOf(dividirValorInicial) }

    var premioDo by remember { mutableIntStateOf(premioDoInicial) }
    var premioAo by remember { mutableIntStateOf(premioAoInicial) }

    var possuiAposta by remember { mutableStateOf(false) }
    var quantidade by remember { mutableIntStateOf(0) }
    var total by remember { mutableDoubleStateOf(0.0) }
    var poule by remember { mutableStateOf("") }
    var erro by remember { mutableStateOf("") }
    var salvando by remember { mutableStateOf(false) }
    var carregando by remember { mutableStateOf(true) }

    // Em edição os totais vêm dos parâmetros; caso contrário, carrega a Poule em andamento.
    LaunchedEffect(Unit) {
        carregando = true
        if (modoEdicao) {
            possuiAposta = true
            quantidade = 1
            total = valorTotalInicial
            carregando = false
            return@LaunchedEffect
        }
        val dados = onCarregarAposta()
        if (dados.existe) {
            possuiAposta = true
            quantidade = dados.quantidadeItens
            total = dados.valor
            // The Poule number is zero-padded to at least four digits, so id 7 becomes "0007" and
            // 12345 stays "12345". onEncerrar parses it back with toLongOrNull, which ignores the
            // leading zeros.
            poule = dados.apostaId.toString().padStart(4, '0')
        } else {
            possuiAposta = false
            quantidade = 0
            total = 0.0
            poule = ""
        }
        carregando = false
    }

    // NORMAL and CASA need exactly 4 digits and INVERTIDA needs 4 to 15. These limits match the
    // ones the text fields enforce while typing.
    val numeroValido = when (tipo) {
        "NORMAL", "CASA" -> numero.length == 4
        "INVERTIDA" -> numero.length in 4..15
        else -> false
    }

    val casasValido = if (tipo == "CASA") validarCasas(casas) else true

    // Both prize positions must be in 1..10 and premioDo must not exceed premioAo. The range check
    // matters because the initial values come from parameters unchecked.
    val premiosValidos = if (premioDo !in 1..10) false else premioAo in 1..10 && premioDo <= premioAo

    // Commas become dots so that "12,50" and "12.50" both parse to 12.5. Blank or non-numeric text
    // gives null, which keeps confirmation disabled.
    val valorNumero = valorAposta.replace(",", ".").toDoubleOrNull()
    val valorValido = valorNumero != null && valorNumero > 0

    // Confirmation is also blocked while loading or saving, so a second tap cannot start another
    // save before the first one finishes.
    val podeConfirmar = numeroValido && casasValido && premiosValidos && valorValido && !salvando && !carregando

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario,
                titulo = if (modoEdicao) "Editar Milhar" else "Milhar",
                onVoltar = onVoltar
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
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
                    habilitarEncerrar = possuiAposta && !modoEdicao,
                    onConfirmar = {
                        val valorDouble = valorNumero ?: return@BichoManiaPouleFooter

                        scope.launch {
                            if (modoEdicao) {
                                // The previous error is cleared before each attempt, so the error
                                // card only ever shows the result of the latest save.
                                erro = ""
                                salvando = true

                                val resultado = onEditar(
                                    numero,
                                    tipo,
                                    valorDouble,
                                    premioDo,
                                    premioAo,
                                    casas,
                                    dividir
                                )

                                if (resultado.sucesso) {
                                    Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
                                    // After a successful edit, onNovoTipo is called.
                                    // Toast.makeText reads the context captured when the screen
                                    // composed.
                                    onNovoTipo()
                                } else {
                                    erro = resultado.mensagem
                                    Toast.makeText(context, resultado.mensagem, Toast.LENGTH_LONG).show()
                                }

                                salvando = false
                            } else {
                                erro = ""
                                salvando = true

                                val resultado = onConfirmar(
                                    numero,
                                    tipo,
                                    valorDouble,
                                    premioDo,
                                    premioAo,
                                    casas,
                                    dividir
                                )

                                // A successful add leaves every field filled in, so several games
                                // with similar values can be added in a row. A failure only sets
                                // erro and shows no toast.
                                if (resultado.sucesso) {
                                    Toast.makeText(context, resultado.mensagem, Toast.LENGTH_SHORT).show()
                                } else {
                                    erro = resultado.mensagem
                                }

                                salvando = false
                            }
                        }
                    },
                    onNovoTipo = { onNovoTipo() },
                    onEncerrar = {
                        poule.toLongOrNull()?.takeIf { it > 0 }?.let(onEncerrarPoule)
                    }
                )
            }
        },
        containerColor = corFundo
    ) { paddingValues ->
        BichoManiaResponsiveContent(
            paddingValues = paddingValues,
            larguraMaximaCelular = 720.dp,
            larguraMaximaTablet = 1100.dp,
            larguraMaximaTabletGrande = 1280.dp,
            paddingHorizontalCelular = 10.dp,
            paddingHorizontalTablet = 32.dp,
            paddingHorizontalTabletGrande = 48.dp,
            paddingTopo = 0.dp,
            paddingBase = 0.dp
        ) { _ ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState())
            ) {
                Spacer(Modifier.height(6.dp))

                // This message shows while the initial load is running, and carregando starts as
                // true so it appears right away.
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

                BichoManiaApostaExtracaoCard(nomeExtracao, dataHoraExtracao, quantidade)

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Switching to Normal clears casas and trims numero to 4 digits, because
                    // Invertida allows up to 15 digits.
                    BichoManiaTipoApostaCard(
                        texto = "Normal",
                        icon = Icons.Default.Numbers,
                        selecionado = tipo == "NORMAL",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "NORMAL"
                            casas = ""
                            if (numero.length > 4) numero = numero.take(4)
                        }
                    )

                    BichoManiaTipoApostaCard(
                        texto = "Casa",
                        icon = Icons.Default.Home,
                        selecionado = tipo == "CASA",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "CASA"
                            if (numero.length > 4) numero = numero.take(4)
                        }
                    )

                    BichoManiaTipoApostaCard(
                        texto = "Invertida",
                        icon = Icons.Default.Shuffle,
                        selecionado = tipo == "INVERTIDA",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipo = "INVERTIDA"
                            casas = ""
                        }
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                val estiloCampo = MaterialTheme.typography.bodyLarge.copy(
                    color = corTexto,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.ExtraBold
                )

                if (tipo == "CASA") {
                    Row(
                        Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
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

                BichoManiaApostaValoresSection(
                    dividirValor = dividir,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorAposta = valorAposta,
                    valorValido = valorValido,
                    onMudarCheckbox = { dividir = it },
                    onMudarPremioDo = { novoValor -> if (novoValor <= premioAo) premioDo = novoValor },
                    onMudarPremioAo = { novoValor -> if (novoValor >= premioDo) premioAo = novoValor },
                    onMudarValorAposta = { valorAposta = it }
                )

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
        // The preview is not in edit mode, so the screen runs the load path with an ApostaEmCurso
        // built from its defaults.
        MilharScreen(
            nomeUsuario = "",
            nomeExtracao = "",
            dataHoraExtracao = "",
            onVoltar = {},
            onNovoTipo = {},
            onEncerrarPoule = {},
            onCarregarAposta = { ApostaEmCurso() },
            onConfirmar = { _, _, _, _, _, _, _ -> ResultadoGravacaoAposta() },
            onEditar = { _, _, _, _, _, _, _ -> ResultadoGravacaoAposta() }
        )
    }
}

/**
 * Only an exact match is accepted, so "02", "0" and "8 " are all rejected.
 */
fun validarCasas(texto: String): Boolean {
    return texto == "2" || texto == "4" || texto == "6" || texto == "8" || texto == "00"
}
