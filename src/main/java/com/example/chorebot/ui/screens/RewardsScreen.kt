/*
 * Lists three fixed rewards with their costs and the local user's points, taken from
 * DailyChoresViewModel; each Claim button calls claimReward and shows a message from its true or
 * false result.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ui.viewmodel.DailyChoresViewModel

/**
 * Costs are 50, 100 and 150 points; the list is fixed here rather than read from the database.
 */
private val rewards = listOf(
    RewardItem(1, "Movie Pick", "Choose the next family movie.", 50),
    RewardItem(2, "Skip a Chore", "Hand one chore to another day.", 100),
    RewardItem(3, "Dessert Choice", "Pick the dessert for dinner.", 150)
)

@Composable
fun RewardsScreen(viewModel: DailyChoresViewModel = viewModel()) {
    // Null until the user is loaded; the header then shows 0 points.
    val user by viewModel.localUser.collectAsState()
    // Holds only the last claim's result, replaced on each claim and lost on recreation since it
    // is not saveable.
    var message by remember { mutableStateOf<String?>(null) }
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Your points: ${user?.points ?: 0}", style = MaterialTheme.typography.headlineSmall)
        message?.let { Text(it, color = MaterialTheme.colorScheme.primary) }
        rewards.forEach { reward ->
            ItemCard(reward.title, reward.description, "${reward.costPoints} points") {
                // claimReward is called directly in the click, and its Boolean picks the message:
                // true shows the claimed text, false the not-enough-points text.
                Button(onClick = {
                    message = if (viewModel.claimReward(reward)) {
                        "Claimed ${reward.title}!"
                    } else {
                        "Not enough points for ${reward.title}."
                    }
                }) {
                    Text("Claim")
                }
            }
        }
    }
}
