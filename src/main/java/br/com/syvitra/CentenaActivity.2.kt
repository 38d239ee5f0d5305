package br.com.syvitra

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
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
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.obterTipoTela
import java.util.Locale
import kotlinx.coroutines.launch

/**
 * This screen adds a centena game to the Poule in progress or, with modoEdicao, edits one.
 * onConfirmar and onEditar receive, in order: type, number, amount, first prize, last prize, casas
 * and split flag.
 */
@Composable
fun CentenaScreen(
    nomeUsuario: String,
    nomeExtracao: String,
    dataHoraExtracao: String,
    modoEdicao: Boolean = false,
    tipoJogoIdInicial: Int = 4,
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
        String,
        String,
        Double,
        Int,
        Int,
        String,
        Boolean
    ) -> ResultadoGravacaoAposta,
    onEditar: suspend (
        String,
        String,
        Double,
        Int,
        Int,
        String,
        Boolean
    ) -> ResultadoGravacaoAposta
) {
    val corFundo = MaterialTheme.colorScheme.background
    val corTexto = MaterialTheme.colorScheme.onBackground
    val corTextoSecundario = MaterialTheme.colorScheme.onSurfaceVariant

    // This scope is cancelled when the screen leaves composition, so a save still running at that
    // point is cancelled with it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current

    val tipoTela = obterTipoTela()

    // 5 = centena invertida, 6 = centena com casa
    var tipoSelecionado by remember {
        // Any id other than 5 or 6, including the default of 4, opens as NORMAL.
        mutableStateOf(
            when (tipoJogoIdInicial) {
                6 -> "CASA"
                5 -> "INVERTIDA"
                else -> "NORMAL"
            }
        )
    }

    var numero by remember {
        mutableStateOf(numeroInicial)
    }

    var casas by remember {
        mutableStateOf(casasInicial)
    }

    var valorAposta by remember {
        mutableStateOf(
            if (valorApostaInicial > 0.0) {
                // The pt-BR locale writes a comma as the decimal separator, so 12.5 is shown as
                // "12,50". valorApostaNumero converts the comma back before parsing.
                String.format(Locale.forLanguageTag("pt-BR"), "%.2f", valorApostaInicial)
            } else {
                ""
            }
        )
    }

    var dividirValor by remember {
        mutableStateOf(dividirValorInicial)
    }

    var premioDo by remember {
        mutableIntStateOf(premioDoInicial)
    }

    var premioAo by remember {
        mutableIntStateOf(premioAoInicial)
    }

    var possuiApostaEmCurso by remember {
        mutableStateOf(false)
    }

    var quantidadeApostasEmCurso by remember {
        mutableIntStateOf(0)
    }

    var totalApostaEmCurso by remember {
        mutableDoubleStateOf(0.0)
    }

    var pouleCodigo by remember {
        mutableStateOf("")
    }

    var erroOperacao by remember {
        mutableStateOf("")
    }

    var salvando by remember {
        mutableStateOf(false)
    }

    var carregandoApostaEmCurso by remember {
        mutableStateOf(true)
    }

    // Keyed on Unit, so this runs once each time the screen enters composition. In edit mode
    // nothing is loaded: the footer shows one item totalling valorTotalInicial, and pouleCodigo
    // stays empty.
    LaunchedEffect(Unit) {
        carregandoApostaEmCurso = true

        if (modoEdicao) {
            possuiApostaEmCurso = true
            quantidadeApostasEmCurso = 1
            totalApostaEmCurso = valorTotalInicial
            carregandoApostaEmCurso = false
            return@LaunchedEffect
        }

        val apostaEmCurso = onCarregarAposta()

        if (apostaEmCurso.existe) {
            possuiApostaEmCurso = true
            quantidadeApostasEmCurso = apostaEmCurso.quantidadeItens
            totalApostaEmCurso = apostaEmCurso.valor
            // Zero padding only widens short ids: 42 becomes "0042", while 12345 stays as it is.
            // Encerrar parses this text back with toLongOrNull, so the leading zeros do not change
            // the id sent.
            pouleCodigo = apostaEmCurso.apostaId
                .toString()
                .padStart(4, '0')
        } else {
            possuiApostaEmCurso = false
            quantidadeApostasEmCurso = 0
            totalApostaEmCurso = 0.0
            pouleCodigo = ""
        }

        carregandoApostaEmCurso = false
    }

    // Digits-only is enforced by the input filters, so only the length is checked here. NORMAL and
    // CASA need exactly 3 digits, while INVERTIDA takes from 3 to 15.
    val numeroValido = when (tipoSelecionado) {
        "NORMAL",
        "CASA" -> numero.length == 3

        "INVERTIDA" -> numero.length in 3..15

        else -> false
    }

    val casasValidas = when (tipoSelecionado) {
        "CASA" -> validarCasasCentena(casas)
        else -> true
    }

    // The prize range runs from premioDo to premioAo inclusive, both between 1 and 10. For
    // example, 1 to 5 is valid, but 6 to 5 is not.
    val premioValido =
        premioDo in 1..10 &&
                premioAo in 1..10 &&
                premioDo <= premioAo

    // Only the comma is turned into a dot, which matches the pt-BR text built at start-up: "12,50"
    // parses to 12.5. Text holding both '.' and ',', such as "1.234,50", becomes "1.234.50",
    // parses to null and counts as invalid.
    val valorApostaNumero = valorAposta
        .replace(",", ".")
        .toDoubleOrNull()

    val valorApostaValido =
        valorApostaNumero != null &&
                valorApostaNumero > 0.0

    // Saving is also blocked while a save is running or the Poule is still loading, so a second
    // tap cannot submit the same game twice.
    val podeSalvarJogo =
        numeroValido &&
                casasValidas &&
                premioValido &&
                valorApostaValido &&
                !salvando &&
                !carregandoApostaEmCurso

    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = nomeUsuario,
                titulo = if (modoEdicao) {
                    "Editar Centena"
                } else {
                    "Centena"
                },
                onVoltar = onVoltar
            )
        },

        bottomBar = {
            BichoManiaPouleFooter(
                possuiAposta = possuiApostaEmCurso,
                nomeGrupoAposta = pouleCodigo,
                valorAposta = totalApostaEmCurso,
                quantidadeJogos = quantidadeApostasEmCurso,
                modoEdicao = modoEdicao,
                podeSalvar = podeSalvarJogo,
                salvando = salvando,
                carregandoAposta = carregandoApostaEmCurso,
                permitirNovoTipo = !modoEdicao,
                textoAdicionar = "Adicionar",
                textoSalvar = "Salvar",
                textoNovoTipo = "Novo tipo",
                mostrarEncerrarPoule = possuiApostaEmCurso && !modoEdicao,
                modifier = Modifier.padding(
                    horizontal = when (tipoTela) {
                        // These widths mirror the horizontal padding given to
                        // BichoManiaResponsiveContent below. Change both together so the footer
                        // stays aligned with the form.
                        TipoTela.CELULAR -> 10.dp
                        TipoTela.TABLET -> 32.dp
                        TipoTela.TABLET_GRANDE -> 48.dp
                    },
                    vertical = 7.dp
                ),
                onAdicionar = {
                    val valor = valorApostaNumero

                    if (valor != null) {
                        // valor is the amount parsed at the last recomposition. The button is
                        // enabled only when it is positive, so the null check only guards the
                        // type.
                        scope.launch {
                            salvando = true
                            erroOperacao = ""

                            val resultado = if (modoEdicao) {
                                onEditar(
                                    tipoSelecionado,
                                    numero,
                                    valor,
                                    premioDo,
                                    premioAo,
                                    casas,
                                    dividirValor
                                )
                            } else {
                                onConfirmar(
                                    tipoSelecionado,
                                    numero,
                                    valor,
                                    premioDo,
                                    premioAo,
                                    casas,
                                    dividirValor
                                )
                            }

                            // After a successful add the fields go back to the same defaults the
                            // parameters use (prizes 1 to 10, no split), and then the screen moves
                            // on. In edit mode nothing is reset and the screen stays open.
                            if (resultado.sucesso) {
                                erroOperacao = ""

                                if (!modoEdicao) {
                                    numero = ""
                                    casas = ""
                                    valorAposta = ""
                                    premioDo = 1
                                    premioAo = 10
                                    dividirValor = false

                                    // ordemAtualizada tells whether the result changed an existing
                                    // game in the Poule or added a new one, and the message
                                    // follows that.
                                    Toast
                                        .makeText(
                                            context,
                                            if (resultado.ordemAtualizada) {
                                                "Jogo atualizado na sua Poule."
                                            } else {
                                                "Jogo adicionado à sua Poule."
                                            },
                                            Toast.LENGTH_SHORT
                                        )
                                        .show()

                                    onNovoTipo()
                                }
                            } else {
                                // The message stays visible until the next save attempt clears it
                                // at the start.
                                erroOperacao = resultado.mensagem
                            }

                            salvando = false
                        }
                    }
                },
                onNovoTipo = {
                    onNovoTipo()
                },
                onEncerrarPoule = {
                    val idApostaAtual = pouleCodigo.toLongOrNull() ?: 0L

                    if (idApostaAtual > 0L) {
                        // pouleCodigo is "" in edit mode and when no bet is in progress. It then
                        // parses to 0, so the callback is never called without a positive id.
                        onEncerrarPoule(idApostaAtual)
                    }
                }
            )
        },

        containerColor = corFundo,

        content = { paddingValues ->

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
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top
                ) {

                    Spacer(
                        modifier = Modifier.height(6.dp)
                    )

                    // While this shows, podeSalvarJogo is false, so the footer cannot submit
                    // before the Poule state is known.
                    if (carregandoApostaEmCurso) {
                        BichoManiaLoadingState(
                            mensagem = "Carregando Poule em andamento..."
                        )

                        Spacer(
                            modifier = Modifier.height(
                                BichoManiaDimens.espacoS
                            )
                        )
                    }

                    if (salvando) {
                        BichoManiaProcessingState(
                            mensagem = if (modoEdicao) {
                                "Salvando alterações..."
                            } else {
                                "Adicionando jogo à Poule..."
                            }
                        )

                        Spacer(
                            modifier = Modifier.height(
                                BichoManiaDimens.espacoS
                            )
                        )
                    }

                    BichoManiaApostaExtracaoCard(
                        nomeExtracao = nomeExtracao,
                        dataHoraExtracao = dataHoraExtracao,
                        quantidadeApostasEmCurso = quantidadeApostasEmCurso
                    )

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoS
                        )
                    )

                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.Top
                    ) {
                        // Leaving INVERTIDA can leave up to 15 digits, so the number is cut to its
                        // first 3 ("123456" becomes "123"). Casas are cleared because only CASA
                        // uses them.
                        BichoManiaTipoApostaCard(
                            titulo = "Normal",
                            icone = Icons.Default.Numbers,
                            selecionado = tipoSelecionado == "NORMAL",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "NORMAL"
                                casas = ""

                                if (numero.length > 3) {
                                    numero = numero.take(3)
                                }
                            }
                        )

                        // Casas are kept when reselecting CASA. The number is cut to 3 digits
                        // because this field's filter accepts no more than that.
                        BichoManiaTipoApostaCard(
                            titulo = "Casa",
                            icone = Icons.Default.Home,
                            selecionado = tipoSelecionado == "CASA",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "CASA"

                                if (numero.length > 3) {
                                    numero = numero.take(3)
                                }
                            }
                        )

                        // No truncation is needed here because INVERTIDA allows more digits than
                        // the other types. Casas are cleared because they are not sent as
                        // meaningful for this type.
                        BichoManiaTipoApostaCard(
                            titulo = "Invertida",
                            icone = Icons.Default.Shuffle,
                            selecionado = tipoSelecionado == "INVERTIDA",
                            modifier = Modifier.weight(1f),
                            onClick = {
                                tipoSelecionado = "INVERTIDA"
                                casas = ""
                            }
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoS
                        )
                    )

                    if (tipoSelecionado == "CASA") {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.Top
                        ) {
                            // A change is rejected whole if it is too long or contains a
                            // non-digit. Pasting "1234" therefore leaves the field unchanged
                            // instead of cutting it to "123".
                            OutlinedTextField(
                                value = numero,
                                onValueChange = { novoValor ->
                                    if (
                                        novoValor.length <= 3 &&
                                        novoValor.all { it.isDigit() }
                                    ) {
                                        numero = novoValor
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                label = {
                                    Text(
                                        text = "Centena",
                                        style = BichoManiaTypography.label,
                                        color = corTextoSecundario
                                    )
                                },
                                placeholder = {
                                    Text(
                                        text = "000",
                                        color = corTextoSecundario,
                                        fontSize = 15.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                },
                                isError = numero.isNotBlank() && !numeroValido,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number
                                ),
                                textStyle = MaterialTheme.typography.bodyLarge.copy(
                                    color = corTexto,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )

                            // Up to 2 digits can be typed, but only the values accepted by
                            // validarCasasCentena make the form valid. The field is flagged as an
                            // error only once it is non-blank.
                            OutlinedTextField(
                                value = casas,
                                onValueChange = { novoValor ->
                                    if (
                                        novoValor.length <= 2 &&
                                        novoValor.all { it.isDigit() }
                                    ) {
                                        casas = novoValor
                                    }
                                },
                                modifier = Modifier.weight(1f),
                                singleLine = true,
                                label = {
                                    Text(
                                        text = "Casa",
                                        style = BichoManiaTypography.label,
                                        color = corTextoSecundario
                                    )
                                },
                                placeholder = {
                                    Text(
                                        text = "2, 4, 6, 8 ou 00",
                                        color = corTextoSecundario,
                                        fontSize = 12.sp,
                                        fontWeight = FontWeight.Medium
                                    )
                                },
                                isError = casas.isNotBlank() && !casasValidas,
                                keyboardOptions = KeyboardOptions(
                                    keyboardType = KeyboardType.Number
                                ),
                                textStyle = MaterialTheme.typography.bodyLarge.copy(
                                    color = corTexto,
                                    fontSize = 19.sp,
                                    fontWeight = FontWeight.ExtraBold
                                )
                            )
                        }
                    } else {
                        // The length limit follows the selected type: 15 for INVERTIDA and 3
                        // otherwise. Changing type afterwards relies on the card handlers to trim
                        // the number.
                        OutlinedTextField(
                            value = numero,
                            onValueChange = { novoValor ->
                                val tamanhoMaximo = if (
                                    tipoSelecionado == "INVERTIDA"
                                ) {
                                    15
                                } else {
                                    3
                                }

                                if (
                                    novoValor.length <= tamanhoMaximo &&
                                    novoValor.all { it.isDigit() }
                                ) {
                                    numero = novoValor
                                }
                            },
                            modifier = Modifier.fillMaxWidth(),
                            singleLine = true,
                            label = {
                                Text(
                                    text = if (
                                        tipoSelecionado == "INVERTIDA"
                                    ) {
                                        "Centena Invertida"
                                    } else {
                                        "Centena"
                                    },
                                    color = corTextoSecundario,
                                    fontSize = 14.sp,
                                    fontWeight = FontWeight.Bold
                                )
                            },
                            placeholder = {
                                Text(
                                    text = if (
                                        tipoSelecionado == "INVERTIDA"
                                    ) {
                                        "De 3 até 15 dígitos"
                                    } else {
                                        "000 a 999"
                                    },
                                    color = corTextoSecundario,
                                    fontSize = 15.sp,
                                    fontWeight = FontWeight.Medium
                                )
                            },
                            isError = numero.isNotBlank() && !numeroValido,
                            keyboardOptions = KeyboardOptions(
                                keyboardType = KeyboardType.Number
                            ),
                            textStyle = MaterialTheme.typography.bodyLarge.copy(
                                color = corTexto,
                                fontSize = 19.sp,
                                fontWeight = FontWeight.ExtraBold
                            )
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoXS
                        )
                    )

                    BichoManiaApostaValoresSection(
                        dividirValor = dividirValor,
                        premioDo = premioDo,
                        premioAo = premioAo,
                        valorAposta = valorAposta,
                        valorApostaValido = valorApostaValido,
                        onDividirValorChange = { dividirValor = it },
                        onPremioDoChange = {
                            if (it <= premioAo) {
                                premioDo = it
                            }
                        },
                        onPremioAoChange = {
                            if (it >= premioDo) {
                                premioAo = it
                            }
                        },
                        onValorApostaChange = {
                            valorAposta = it
                        }
                    )

                    // The error block is shown only when the text is not blank, and it takes its
                    // title from the current mode.
                    if (erroOperacao.isNotBlank()) {
                        Spacer(
                            modifier = Modifier.height(8.dp)
                        )

                        BichoManiaErrorState(
                            mensagem = erroOperacao,
                            titulo = if (modoEdicao) {
                                "Não foi possível salvar o jogo"
                            } else {
                                "Não foi possível adicionar o jogo"
                            }
                        )
                    }

                    Spacer(
                        modifier = Modifier.height(
                            BichoManiaDimens.espacoM
                        )
                    )
                }
            }
        }
    )
}

/**
 * Only these exact strings pass, so "02", "0" or "20" are rejected and "00" is the only two-digit
 * value accepted.
 */
fun validarCasasCentena(
    texto: String
): Boolean {

    return texto == "2" ||
            texto == "4" ||
            texto == "6" ||
            texto == "8" ||
            texto == "00"
}

@Composable
@Preview(showBackground = true)
fun CentenaScreenPreview() {

    BichoManiaTheme {
    }
}
