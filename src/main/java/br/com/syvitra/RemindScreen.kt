/*
 * Password recovery screen. The user types an email, which is trimmed and checked on the device,
 * and only a valid address reaches the suspend onEnviar callback. RemindScreen owns the three form
 * values and picks a layout from the screen type. Both layouts render the same
 * RecuperarSenhaFormulario, which holds no state and reports edits, validation messages and the
 * send request back through callbacks. Each send runs in the screen's coroutine scope: it raises
 * processando around the call and stores any error returned, which the form then shows under the
 * field.
 */
@file:JvmName("RemindActivityKt")

package br.com.syvitra

import android.util.Patterns
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import br.com.syvitra.ui.components.BichoManiaErrorState
import br.com.syvitra.ui.components.BichoManiaProcessingState
import br.com.syvitra.ui.components.BichoManiaResponsiveContent
import br.com.syvitra.ui.components.BichoManiaTopBar
import br.com.syvitra.ui.theme.BichoManiaColors
import br.com.syvitra.ui.theme.BichoManiaDimens
import br.com.syvitra.ui.theme.BichoManiaShapes
import br.com.syvitra.ui.theme.BichoManiaTheme
import br.com.syvitra.ui.theme.BichoManiaTypography
import br.com.syvitra.ui.theme.TipoTela
import br.com.syvitra.ui.theme.alturaBotao
import br.com.syvitra.ui.theme.alturaCampo
import br.com.syvitra.ui.theme.obterTipoTela
import br.com.syvitra.ui.theme.paddingCard
import kotlinx.coroutines.launch

/**
 * Holds the form state itself and shares it with whichever layout is shown. onEnviar returns an
 * error message, or null or blank on success.
 */
@Composable
fun RemindScreen(
    onEnviar: suspend (String) -> String?,
    onVoltar: () -> Unit
) {
    // These three values are shared by both layout branches, so what was typed stays put when the
    // branch changes.
    var email by remember { mutableStateOf("") }
    // An empty string, not null, means "no error". The form tests it with isNotBlank, so a message
    // of only spaces also counts as none.
    var mensagemErro by remember { mutableStateOf("") }
    // While true, the send button is disabled and the progress block is shown.
    var processando by remember { mutableStateOf(false) }

    // Lives as long as the screen, so a send still pending when the screen leaves composition is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    // CELULAR gets a single scrolling column. Every other screen type gets a two-pane row with
    // branding on the left and the form card on the right.
    val tipoTela = obterTipoTela()

    // Both layouts share this top bar, and its back action is the same onVoltar that the form's
    // Voltar button uses.
    Scaffold(
        topBar = {
            BichoManiaTopBar(
                nomeUsuario = "",
                tituloTela = "Recuperar Senha",
                onVoltar = onVoltar
            )
        }
    ) { paddingValues ->
        if (tipoTela == TipoTela.CELULAR) {
            // Phone layout. Top and bottom padding are zero here because the column supplies its
            // own 24dp top and 30dp bottom spacing inside the scroll.
            BichoManiaResponsiveContent(
                paddingValues = paddingValues,
                maxWidthCelular = 720.dp,
                maxWidthTablet = 820.dp,
                maxWidthTabletGrande = 920.dp,
                paddingHorizontalCelular = 24.dp,
                paddingHorizontalTablet = 24.dp,
                paddingHorizontalTabletGrande = 24.dp,
                paddingTop = 0.dp,
                paddingBottom = 0.dp
            ) { _ ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .imePadding()
                        .verticalScroll(rememberScrollState()),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(24.dp))

                    Image(
                        painter = painterResource(id = R.drawable.logobichomania),
                        contentDescription = "BichoMania",
                        modifier = Modifier.height(180.dp)
                    )

                    Spacer(modifier = Modifier.height(24.dp))

                    // Passes the phone form width. Typing clears the error, so a message about the
                    // old text disappears on the first keystroke.
                    RecuperarSenhaFormulario(
                        tipoTela = tipoTela,
                        email = email,
                        mensagemErro = mensagemErro,
                        processando = processando,
                        larguraMaxima = BichoManiaDimens.larguraFormularioCelular,
                        onEmailChange = {
                            email = it
                            mensagemErro = ""
                        },
                        onMensagemErroChange = { mensagemErro = it },
                        onEnviar = { emailLimpo ->
                            scope.launch {
                                // Set before the suspend call, so the button is disabled and the
                                // progress state is shown for the whole request.
                                processando = true
                                // Clears any earlier message so a stale error is not shown during
                                // a new attempt.
                                mensagemErro = ""

                                // The result is only an error text. Success needs no extra state
                                // here beyond an empty message, so any follow-up on success has to
                                // happen inside onEnviar.
                                val erro = onEnviar(emailLimpo)

                                // Reset before the result is checked, so the button comes back on
                                // for both success and failure.
                                processando = false

                                // A null or blank result counts as success and leaves the message
                                // empty, which hides the error block.
                                if (!erro.isNullOrBlank()) {
                                    mensagemErro = erro
                                }
                            }
                        },
                        onVoltar = onVoltar
                    )

                    // Bottom spacing inside the scroll, so the Voltar button is not flush with the
                    // edge when the column is scrolled to its end.
                    Spacer(modifier = Modifier.height(30.dp))
                }
            }
        } else {
            // Two-pane layout for every screen type other than CELULAR. Width limits and
            // horizontal padding grow with the type, and the gap between panes is 48dp on
            // TABLET_GRANDE and 28dp otherwise.
            BichoManiaResponsiveContent(
                paddingValues = paddingValues,
                maxWidthCelular = 720.dp,
                maxWidthTablet = 1100.dp,
                maxWidthTabletGrande = 1280.dp,
                paddingHorizontalCelular = 24.dp,
                paddingHorizontalTablet = 32.dp,
                paddingHorizontalTabletGrande = 48.dp,
                paddingTop = 28.dp,
                paddingBottom = 28.dp
            ) { _ ->
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(
                        if (tipoTela == TipoTela.TABLET_GRANDE) 48.dp else 28.dp
                    ),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weights split the row width. On TABLET_GRANDE the card gets 1.1 / (0.9 +
                    // 1.1) = 55% of the width; otherwise 1.2 / (0.8 + 1.2) = 60%.
                    Column(
                        modifier = Modifier
                            .weight(if (tipoTela == TipoTela.TABLET_GRANDE) 0.9f else 0.8f)
                            .padding(16.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // widthIn and heightIn only cap the logo. It is scaled down to fit when
                        // the pane is narrower than those limits.
                        Image(
                            painter = painterResource(id = R.drawable.logobichomania),
                            contentDescription = "BichoMania",
                            modifier = Modifier
                                .widthIn(max = if (tipoTela == TipoTela.TABLET_GRANDE) 360.dp else 300.dp)
                                .heightIn(max = if (tipoTela == TipoTela.TABLET_GRANDE) 280.dp else 230.dp)
                        )

                        Spacer(modifier = Modifier.height(12.dp))

                        Text(
                            text = "BichoMania",
                            color = BichoManiaColors.verdePrincipal,
                            style = BichoManiaTypography.tituloMarca
                        )

                        // The subtitle uses the theme's onSurfaceVariant, so it follows the colour
                        // scheme rather than a fixed brand colour.
                        Text(
                            text = "Recupere o acesso à sua conta",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = BichoManiaTypography.corpoPequeno
                        )
                    }

                    // The card's width stays between 420dp and 600dp, whatever the weight works
                    // out to.
                    Card(
                        modifier = Modifier
                            .weight(if (tipoTela == TipoTela.TABLET_GRANDE) 1.1f else 1.2f)
                            .widthIn(
                                min = 420.dp,
                                max = 600.dp
                            ),
                        shape = BichoManiaShapes.cardPrincipal,
                        colors = CardDefaults.cardColors(
                            containerColor = MaterialTheme.colorScheme.surface
                        ),
                        elevation = CardDefaults.cardElevation(defaultElevation = 6.dp)
                    ) {
                        // imePadding comes before verticalScroll, so the scroll area shrinks above
                        // the keyboard and the field can be scrolled into view.
                        Column(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(
                                    horizontal = paddingCard(tipoTela),
                                    vertical = paddingCard(tipoTela)
                                )
                                .imePadding()
                                .verticalScroll(rememberScrollState()),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "Recuperar senha",
                                style = BichoManiaTypography.tituloTela
                            )

                            Spacer(modifier = Modifier.height(6.dp))

                            // The card's own heading and hint sit above the form, which adds its
                            // own line about the six-digit code.
                            Text(
                                text = "Informe o email cadastrado para receber o código de recuperação.",
                                color = MaterialTheme.colorScheme.onSurfaceVariant,
                                style = BichoManiaTypography.corpoPequeno
                            )

                            Spacer(modifier = Modifier.height(22.dp))

                            // Same wiring as the phone branch but with the tablet form width. Any
                            // change to the send flow or to clearing the error must be made in
                            // both places.
                            RecuperarSenhaFormulario(
                                tipoTela = tipoTela,
                                email = email,
                                mensagemErro = mensagemErro,
                                processando = processando,
                                larguraMaxima = BichoManiaDimens.larguraFormularioTablet,
                                onEmailChange = {
                                    email = it
                                    mensagemErro = ""
                                },
                                onMensagemErroChange = { mensagemErro = it },
                                onEnviar = { emailLimpo ->
                                    scope.launch {
                                        // Same order as the phone branch: raise the flag, clear
                                        // the message, call, drop the flag, then keep the text
                                        // only if it is not blank.
                                        processando = true
                                        mensagemErro = ""

                                        val erro = onEnviar(emailLimpo)

                                        processando = false

                                        if (!erro.isNullOrBlank()) {
                                            mensagemErro = erro
                                        }
                                    }
                                },
                                onVoltar = onVoltar
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * A stateless form. The caller owns email, mensagemErro and processando and gets changes back
 * through the callbacks.
 */
@Composable
fun RecuperarSenhaFormulario(
    tipoTela: TipoTela,
    email: String,
    mensagemErro: String,
    processando: Boolean,
    larguraMaxima: Dp,
    onEmailChange: (String) -> Unit,
    onMensagemErroChange: (String) -> Unit,
    onEnviar: (String) -> Unit,
    onVoltar: () -> Unit
) {
    // Field and button heights depend on the screen type, so the form scales with the device.
    val alturaCampo = alturaCampo(tipoTela)
    // Both heights come from the theme helpers for the given tipoTela, so the same form gets
    // taller controls on larger screen types.
    val alturaBotao = alturaBotao(tipoTela)

    // fillMaxWidth followed by widthIn(max) lets the form fill a narrow container but stop at
    // larguraMaxima on a wide one. Children are centred within that width.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .widthIn(max = larguraMaxima),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // heightIn(min = alturaCampo) gives this hint at least the height of one field for the
        // current screen type.
        Text(
            text = "Você receberá um código de 6 dígitos para criar uma nova senha.",
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            style = BichoManiaTypography.corpoPequeno
        )

        Spacer(modifier = Modifier.height(20.dp))

        // The field shows the raw text, spaces included. Trimming happens only when the button is
        // pressed, and every keystroke goes to the caller through onEmailChange.
        OutlinedTextField(
            value = email,
            onValueChange = onEmailChange,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = alturaCampo),
            label = { Text("Email") },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email)
        )

        // An empty or blank message means "no error". The spacer and error block take no space
        // then.
        if (mensagemErro.isNotBlank()) {
            Spacer(modifier = Modifier.height(12.dp))

            // No retry action is passed. The user resends with the button below, after the message
            // clears on the next edit or send.
            BichoManiaErrorState(
                mensagem = mensagemErro,
                titulo = "Não foi possível enviar o código"
            )
        }

        Spacer(modifier = Modifier.height(24.dp))

        // Shown together with the disabled button, so the user sees why a second tap does nothing.
        if (processando) {
            BichoManiaProcessingState(
                mensagem = "Enviando código de recuperação..."
            )

            // Uses the theme's spacing step rather than a fixed dp value, unlike the other spacers
            // in this form.
            Spacer(modifier = Modifier.height(BichoManiaDimens.espacoM))
        }

        // Example: a well-formed address typed with a trailing space passes after trimming, and
        // onEnviar receives the trimmed text. Three spaces trim to nothing and get "Informe o
        // email". Text with no domain part fails the pattern and gets "Informe um email válido".
        // Each failure only sets the message and sends nothing.
        Button(
            onClick = {
                val emailLimpo = email.trim()

                if (emailLimpo.isBlank()) {
                    // Blank input is checked first, so it gets its own message instead of the
                    // generic invalid-format one.
                    onMensagemErroChange("Informe o email")
                } else if (!Patterns.EMAIL_ADDRESS.matcher(emailLimpo).matches()) {
                    // Uses the platform's Patterns.EMAIL_ADDRESS, so the accepted format is
                    // whatever that pattern matches.
                    onMensagemErroChange("Informe um email válido")
                } else {
                    // Clears any validation error before sending, so it does not sit next to the
                    // progress state.
                    onMensagemErroChange("")
                    // This is the only call to onEnviar, so the caller never receives blank or
                    // malformed input from this form.
                    onEnviar(emailLimpo)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .height(alturaBotao),
            enabled = !processando
        ) {
            // The label follows the same processando flag that disables the button, so the text
            // and the disabled state always change together.
            Text(
                text = if (processando) {
                    "Enviando..."
                } else {
                    "Enviar código"
                },
                style = BichoManiaTypography.botao
            )
        }

        Spacer(modifier = Modifier.height(8.dp))

        // Stays enabled while a send is running, so the user can leave without waiting for the
        // request to finish.
        TextButton(
            onClick = onVoltar
        ) {
            Text("Voltar")
        }
    }
}

/**
 * Preview with an onEnviar whose blank result counts as success, and a back action that does
 * nothing. The screen type used comes from whatever obterTipoTela reports in the preview.
 */
@Preview(showBackground = true)
@Composable
fun RemindScreenPreview() {
    BichoManiaTheme {
        RemindScreen(
            onEnviar = { ""},
            onVoltar = {}
        )
    }
}
