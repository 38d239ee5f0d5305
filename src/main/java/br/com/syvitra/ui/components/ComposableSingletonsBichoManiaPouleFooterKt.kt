package br.com.syvitra.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Preview samples stacked 18.dp apart. Every callback is an empty lambda, so taps in these samples
 * change nothing.
 */
internal val pouleFooterSamples: @Composable () -> Unit = {
    Column(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(18.dp), horizontalAlignment = Alignment.Start) {
        // Active poulé with three bets. The clear, terminate and print handlers are all passed.
        BichoManiaPouleFooter(
            active = true,
            formattedInstance = "000123",
            totalValue = 35.0,
            betCount = 3,
            totalIndicator = true,
            onClearSuccess = {},
            onTerminateSuccess = {},
            onPrintSuccess = {},
        )
        // A single bet with multipleRates set. Only the clear handler is passed here, unlike the
        // sample above.
        BichoManiaPouleFooter(
            active = true,
            formattedInstance = "000123",
            totalValue = 20.0,
            betCount = 1,
            multipleRates = true,
            totalIndicator = true,
            onClearSuccess = {},
        )
        // Empty poulé.
        BichoManiaPouleFooter(
            active = false,
            formattedInstance = "",
            totalValue = 0.0,
            totalIndicator = false,
            onClearSuccess = {},
        )
    }
}
