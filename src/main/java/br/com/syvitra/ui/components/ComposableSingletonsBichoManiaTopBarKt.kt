/*
 * Draws the app logo from a drawable resource as a fixed-size image for the top bar.
 */
package br.com.syvitra.ui.components

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import br.com.syvitra.R

/**
 * Padding follows size, so it insets inside the 56dp box and leaves the logo 50dp.
 */
internal val topBarLogo: @Composable () -> Unit = {
    Image(
        painter = painterResource(R.drawable.logobichomania),
        contentDescription = "BichoMania",
        modifier = Modifier.size(56.dp).padding(3.dp),
    )
}
