/*
 * Color constants; some of them feed the fixed dark and light schemes in ChoreBotTheme as primary,
 * secondary and tertiary colors.
 */
package com.example.chorebot.ui.theme

import androidx.compose.ui.graphics.Color

val Purple80 = Color(0xD0D0BCFF)
val PurpleGrey80 = Color(0xD0CCC2DC)
val Pink80 = Color(0xD0EFB8C8)

val Purple40 = Color(0xFF6650a4)
val PurpleGrey40 = Color(0xFF625b71)
val Pink40 = Color(0xFF7D5260)

val EmeraldPrimary = Color(0xFF10B981)
val EmeraldSecondary = Color(0xFF059669)
val CardBackground = Color(0xFF1F2937)
