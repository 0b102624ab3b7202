/*
 * Holds one reward's id, title, description and cost in points.
 */
package com.example.chorebot.ui.screens

data class RewardItem(
    val id: Long,
    val title: String,
    val description: String,
    val costPoints: Int
)
