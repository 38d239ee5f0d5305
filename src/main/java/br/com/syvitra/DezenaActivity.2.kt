package br.com.syvitra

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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Filter2
import androidx.compose.material.icons.filled.Filter3
import androidx.compose.material.icons.filled.Numbers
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import br.com.syvitra.ui.components.BichoManiaApostaExtracaoCard
import br.com.syvitra.ui.components.BichoManiaApostaValoresSection
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaLoadingState
import br.com.syvitra.ui.components.BichoManiaPouleFooter
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTipoApostaCard
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import kotlinx.coroutines.launch
import java.util.Locale

@Composable
fun DezenaScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 7,
    numero1Inicial: String = "",
    numero2Inicial: String = "",
    numero3Inicial: String = "",
    premioDoInicial: Int = 1,
    premioAoInicial: Int = 10,
    valorApostaInicial: Double = 0.0,
    valorTotalInicial: Double = 0.0,
    dividirValorInicial: Boolean = false,
    onVoltar: () -> Unit,
    onNovoTipo: () -> Unit,
    onEncerrarPoule: (Long) -> Unit,
    onCarregarAposta: suspend () -> ApostaEmCurso,
    onConfirmar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta,
    onEditar: suspend (String, String, String, Double, Int, Int, String, Boolean) -> ResultadoGravacaoAposta
) {
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val tela = obterTipoTela()
    // Maps the numeric game type to the internal tag: 8 becomes DUQUE, 9 becomes TERNO, and any
    // other id, including the default 7, falls back to NORMAL.
    var tipoJogo by remember {
        mutableStateOf(
            when (tipoJogoIdInicial) {
                8 -> "DUQUE"
                9 -> "TERNO"
                else -> "NORMAL"
            }
        )
    }
    var numero1 by remember { mutableStateOf(numero1Inicial) }
    var numero2 by remember { mutableStateOf(numero2Inicial) }
    var numero3 by remember { mutableStateOf(numero3Inicial) }
    var valorTexto by remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                // The pt-BR locale writes a decimal comma, so 2.5 is shown as "2,50". The replace
                // on valorNumero turns it back into "2.50" before parsing; without that replace a
                // prefilled value would never be valid.
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }
    var dividirValor by remember { mutableStateOf(dividirValorInicial) }
    var premioDo by remember { mutableIntStateOf(premioDoInicial) }
    var premioAo by remember { mutableIntStateOf(premioAoInicial) }
    var possuiAposta by remember { mutableStateOf(false) }
    var quantidadeApostas by remember { mutableIntStateOf(0) }
    var totalAposta by remember { mutableDoubleStateOf(0.0) }
    var poule by remember { mutableStateOf("") }
    var erroAposta by remember { mutableStateOf("") }
    var salvando by remember { mutableStateOf(false) }
    var carregandoAposta by remember { mutableStateOf(true) }

    // Keyed on Unit, so this runs once when the screen enters composition. In edit mode the footer
    // totals come from the arguments and no load happens. poule stays empty there, so onEncerrar
    // can never fire.
    LaunchedEffect(Unit) {
        carregandoAposta = true

        if (modoEdicao) {
            possuiAposta = true
            quantidadeApostas = 1
            totalAposta = valorTotalInicial
            carregandoAposta = false
            return@LaunchedEffect
        }

        val apostaEmCurso = onCarregarAposta()

        if (apostaEmCurso.existe) {
            possuiAposta = true
            quantidadeApostas = apostaEmCurso.quantidadeItens
            totalAposta = apostaEmCurso.valor
            // The id is padded to four digits for display, so 42 becomes "0042". onEncerrar parses
            // it back to 42; ids with more digits are kept whole.
            poule = apostaEmCurso.apostaId.toString().padStart(4, '0')
        } else {
            possuiAposta = false
            quantidadeApostas = 0
            totalAposta = 0.0
            poule = ""
        }

        carregandoAposta = false
    }

    val dezena1Valida = validarDezena(numero1)
    val dezena2Valida = validarDezena(numero2)
    val dezena3Valida = validarDezena(numero3)
    // Distinctness is only checked once all three are valid, and it compares normalized values, so
    // "5" and "05" count as the same dezena. When any field is invalid this is false.
    val dezenasDiferentes = if (dezena1Valida && dezena2Valida && dezena3Valida) {
        val d1 = normalizarDezena(numero1)
        val d2 = normalizarDezena(numero2)
        val d3 = normalizarDezena(numero3)
        d1 != d2 && d1 != d3 && d2 != d3
    } else {
        false
    }

    // Only Terno requires distinct dezenas. Duque needs two valid fields and Normal needs only the
    // first. Any other tag can never be confirmed.
    val tipoJogoValido = when (tipoJogo) {
        "NORMAL" -> dezena1Valida
        "DUQUE" -> dezena1Valida && dezena2Valida
        "TERNO" -> dezena1Valida && dezena2Valida && dezena3Valida && dezenasDiferentes
        else -> false
    }
    // Both ends must lie in 1..10 with premioDo <= premioAo. The change callbacks reject moves
    // that would cross the two, so the defaults 1..10 stay ordered.
    val premioValido = premioDo in 1..10 && premioAo in 1..10 && premioDo <= premioAo
    // Commas become dots so both "2,50" and "2.50" parse to 2.5. Any text that still fails to
    // parse gives null, and the value is treated as invalid.
    val valorNumero = valorTexto.replace(",", ".").toDoubleOrNull()
    val valorValido = valorNumero != null && valorNumero > 0.0
    // False while a save or the initial load is running, so the footer cannot start a second
    // submission on top of one in progress.
    val podeConfirmar = tipoJogoValido && premioValido && valorValido && !salvando && !carregandoAposta

    Scaffold(
        containerColor = MaterialTheme.colorScheme.background,
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                titulo = if (modoEdicao) "Editar Dezena" else "Dezena",
                onVoltar = onVoltar
            )
        },
        bottomBar = {
            Box(
                modifier = Modifier.fillMaxWidth(),
                contentAlignment = Alignment.Center
            ) {
                BichoManiaPouleFooter(
                    possuiAposta = possuiAposta,
                    poule = poule,
                    totalAposta = totalAposta,
                    modifier = Modifier.padding(
                        horizontal = when (tela) {
                            TipoTela.CELULAR -> 10.dp
                            TipoTela.TABLET -> 32.dp
                            TipoTela.TABLET_GRANDE -> 48.dp
                        },
                        vertical = 7.dp
                    ),
                    quantidadeApostas = quantidadeApostas,
                    modoEdicao = modoEdicao,
                    podeConfirmar = podeConfirmar,
                    salvando = salvando,
                    carregandoAposta = carregandoAposta,
                    permitirNovoTipo = !modoEdicao,
                    textoAdicionar = "Adicionar",
                    textoSalvar = "Salvar",
                    textoNovoTipo = "Novo tipo",
                    permitirNavegacaoEncerrar = possuiAposta && !modoEdicao,
                    onAdicionar = {
                        if (valorNumero != null) {
                            scope.launch {
                                // Set before the suspend call and cleared after it whatever the
                                // result. Any earlier error message is cleared so it does not
                                // outlive a new attempt.
                                salvando = true
                                erroAposta = ""

                                // Both callbacks take the same eight values in this order: three
                                // dezenas, value, premioDo, premioAo, tipoJogo, dividirValor.
                                val resultado = if (modoEdicao) {
                                    onEditar(
                                        numero1,
                                        numero2,
                                        numero3,
                                        valorNumero,
                                        premioDo,
                                        premioAo,
                                        tipoJogo,
                                        dividirValor
                                    )
                                } else {
                                    onConfirmar(
                                        numero1,
                                        numero2,
                                        numero3,
                                        valorNumero,
                                        premioDo,
                                        premioAo,
                                        tipoJogo,
                                        dividirValor
                                    )
                                }

                                salvando = false

                                // Only failures change the screen here. On success any old error
                                // was already cleared above.
                                if (!resultado.sucesso) {
                                    erroAposta = resultado.mensagem
                                }
                            }
                        }
                    },
                    onNovoTipo = { onNovoTipo() },
                    onEncerrar = {
                        poule.toLongOrNull()?.let { id ->
                            if (id > 0L) onEncerrarPoule(id)
                        }
                    }
                )
            }
        }
    ) { paddingValues ->
        BichoManiaResponsiveContent(
            paddingValues = paddingValues,
            celularMaxWidth = 720.dp,
            tabletMaxWidth = 1100.dp,
            tabletGrandeMaxWidth = 1280.dp,
            celularPadding = 10.dp,
            tabletPadding = 32.dp,
            tabletGrandePadding = 48.dp,
            topPadding = 0.dp,
            bottomPadding = 0.dp
        ) { _ ->
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .imePadding()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(Modifier.height(6.dp))

                if (carregandoAposta) {
                    BichoManiaLoadingState(
                        mensagem = "Carregando Poule em andamento..."
                    )
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                if (salvando) {
                    BichoManiaProcessingState(
                        titulo = if (modoEdicao) "Salvando alterações..." else "Adicionando jogo à Poule..."
                    )
                    Spacer(Modifier.height(BichoManiaDimens.espacoS))
                }

                BichoManiaApostaExtracaoCard(
                    nomeExtracao = nomeExtracao,
                    dataHoraExtracao = dataHoraExtracao,
                    quantidadeApostas = quantidadeApostas
                )

                Spacer(Modifier.height(BichoManiaDimens.espacoS))

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Switching to Normal clears dezenas 2 and 3 so hidden fields cannot carry
                    // stale numbers into the saved bet.
                    BichoManiaTipoApostaCard(
                        titulo = "Normal",
                        icone = Icons.Default.Numbers,
                        selecionado = tipoJogo == "NORMAL",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "NORMAL"
                            numero2 = ""
                            numero3 = ""
                        }
                    )
                    // Duque keeps the first two dezenas and clears only the third.
                    BichoManiaTipoApostaCard(
                        titulo = "Duque",
                        icone = Icons.Default.Filter2,
                        selecionado = tipoJogo == "DUQUE",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "DUQUE"
                            numero3 = ""
                        }
                    )
                    // Terno keeps whatever was already typed, since it shows all three fields.
                    BichoManiaTipoApostaCard(
                        titulo = "Terno",
                        icone = Icons.Default.Filter3,
                        selecionado = tipoJogo == "TERNO",
                        modifier = Modifier.weight(1f),
                        onClick = {
                            tipoJogo = "TERNO"
                        }
                    )
                }

                Spacer(Modifier.height(9.dp))

                if (tipoJogo == "NORMAL") {
                    CampoDezena(
                        titulo = "Dezena",
                        valor = numero1,
                        isError = numero1.isNotBlank() && !dezena1Valida,
                        modifier = Modifier.fillMaxWidth(),
                        onValueChange = { numero1 = it }
                    )
                }

                if (tipoJogo == "DUQUE") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CampoDezena(
                            titulo = "Dezena 1",
                            valor = numero1,
                            isError = numero1.isNotBlank() && !dezena1Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero1 = it }
                        )
                        CampoDezena(
                            titulo = "Dezena 2",
                            valor = numero2,
                            isError = numero2.isNotBlank() && !dezena2Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero2 = it }
                        )
                    }
                }

                if (tipoJogo == "TERNO") {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        CampoDezena(
                            titulo = "Dezena 1",
                            valor = numero1,
                            isError = numero1.isNotBlank() && !dezena1Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero1 = it }
                        )
                        CampoDezena(
                            titulo = "Dezena 2",
                            valor = numero2,
                            isError = numero2.isNotBlank() && !dezena2Valida,
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero2 = it }
                        )
                        // A terceira dezena também acusa erro quando repete uma das anteriores
                        CampoDezena(
                            titulo = "Dezena 3",
                            valor = numero3,
                            isError = numero3.isNotBlank() && (!dezena3Valida || !dezenasDiferentes),
                            modifier = Modifier.weight(1f),
                            onValueChange = { numero3 = it }
                        )
                    }

                    // CampoDezena only accepts up to two digits, so three filled fields are always
                    // valid. This message therefore appears only for a real repetition, not for a
                    // malformed entry.
                    if (numero1.isNotBlank() && numero2.isNotBlank() && numero3.isNotBlank() && !dezenasDiferentes) {
                        Spacer(Modifier.height(4.dp))
                        Text(
                            text = "No Terno as três dezenas devem ser diferentes.",
                            color = BichoManiaColors.erro,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoXS))

                BichoManiaApostaValoresSection(
                    dividirValor = dividirValor,
                    premioDo = premioDo,
                    premioAo = premioAo,
                    valorTexto = valorTexto,
                    valorValido = valorValido,
                    onDividirValorChange = { dividirValor = it },
                    onPremioDoChange = {
                        if (it <= premioAo) premioDo = it
                    },
                    onPremioAoChange = {
                        if (it >= premioDo) premioAo = it
                    },
                    onValorChange = { valorTexto = it }
                )

                if (erroAposta.isNotBlank()) {
                    Spacer(Modifier.height(8.dp))

                    BichoManiaErrorState(
                        mensagem = erroAposta,
                        titulo = if (modoEdicao) "Não foi possível salvar o jogo" else "Não foi possível adicionar o jogo"
                    )
                }

                Spacer(Modifier.height(BichoManiaDimens.espacoM))
            }
        }
    }
}

/**
 * Text field for one dezena. Edits that are longer than two characters or contain a non-digit are
 * dropped, so the state never holds them.
 */
@Composable
fun CampoDezena(
    titulo: String,
    valor: String,
    isError: Boolean,
    modifier: Modifier = Modifier,
    onValueChange: (String) -> Unit
) {
    OutlinedTextField(
        value = valor,
        onValueChange = { novoValor ->
            if (novoValor.length <= 2 && novoValor.all { it.isDigit() }) {
                onValueChange(novoValor)
            }
        },
        modifier = modifier,
        label = {
            Text(
                text = titulo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        },
        placeholder = {
            Text(
                text = "00-99",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 14.sp,
                fontWeight = FontWeight.Medium
            )
        },
        isError = isError,
        singleLine = true,
        textStyle = MaterialTheme.typography.bodyLarge.copy(
            fontSize = 19.sp,
            fontWeight = FontWeight.ExtraBold,
            color = MaterialTheme.colorScheme.onSurface
        ),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
    )
}

/**
 * Accepts 0..99 after integer parsing, so "7" and "07" are both valid. Blank text, non-numeric
 * text and out-of-range numbers such as "-1" are rejected.
 */
fun validarDezena(texto: String): Boolean {
    if (texto.isBlank()) return false

    val numero = texto.toIntOrNull() ?: return false
    return numero in 0..99
}

/**
 * Pads a parsed number to two digits, so "7" becomes "07" and "07" stays "07". Text that does not
 * parse is returned unchanged.
 */
fun normalizarDezena(texto: String): String {
    val numero = texto.toIntOrNull()
    return if (numero != null) {
        numero.toString().padStart(2, '0')
    } else {
        texto
    }
}

@Preview(showBackground = true)
@Composable
fun DezenaScreenPreview() {
    BichoManiaTheme {
        // Uses a loader that reports no bet in progress, so the preview shows the empty footer.
        // Both save callbacks always succeed.
        DezenaScreen(
            nomeUsuario = "Usuario Demo",
            nomeExtracao = "Look Mania PT-RIO 9:00",
            dataHoraExtracao = "01/05/2026 09:00",
            onVoltar = { },
            onNovoTipo = { },
            onEncerrarPoule = { },
            onCarregarAposta = { ApostaEmCurso(existe = false) },
            onConfirmar = { _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(sucesso = true, mensagem = "Jogo salvo com sucesso!")
            },
            onEditar = { _, _, _, _, _, _, _, _ ->
                ResultadoGravacaoAposta(sucesso = true, mensagem = "Jogo salvo com sucesso!")
            }
        )
    }
}
