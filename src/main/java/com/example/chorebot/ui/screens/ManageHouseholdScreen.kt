/*
 * Edits the session's household: member and chore lists come from ManageHouseholdViewModel with a
 * delete button each, and two forms below add new ones. The household id is read straight from
 * SessionManager's flow, and both Add buttons stay disabled until it is non-null. Form fields are
 * saveable Compose state, so typed text survives recreation; the numeric fields keep digits only
 * and fall back to defaults when empty.
 */
package com.example.chorebot.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.example.chorebot.ChoreBotApplication
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.domain.ChoreAssignmentEngine.Companion.BASE_CHORE_POINTS
import com.example.chorebot.ui.viewmodel.ManageHouseholdViewModel

/**
 * Members and chores of the session's household, each with a remove control and a form to add one.
 */
@Composable
fun ManageHouseholdScreen(viewModel: ManageHouseholdViewModel = viewModel()) {
    // The cast needs the application object to be ChoreBotApplication; any other class throws
    // ClassCastException.
    val sessionManager = (LocalContext.current.applicationContext as ChoreBotApplication).sessionManager
    // Starts null until the flow first emits, so the Add buttons are disabled on the first frame.
    val householdId by sessionManager.currentHouseholdIdFlow.collectAsState(initial = null)
    val users by viewModel.usersList.collectAsState()
    val chores by viewModel.choresList.collectAsState()
    var memberName by rememberSaveable { mutableStateOf("") }
    // The role field starts as "Member" and is not cleared after adding, so several members can
    // share a role without retyping.
    var memberRole by rememberSaveable { mutableStateOf("Member") }
    var choreTitle by rememberSaveable { mutableStateOf("") }
    var choreDescription by rememberSaveable { mutableStateOf("") }
    // Kept as text so the field can be empty while typing; converted to Int only when Add Chore is
    // pressed.
    var quantity by rememberSaveable { mutableStateOf("1") }
    var unit by rememberSaveable { mutableStateOf(FrequencyUnit.DAYS) }
    var points by rememberSaveable { mutableStateOf(BASE_CHORE_POINTS.toString()) }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("Members", style = MaterialTheme.typography.headlineSmall)
        users.forEach { user ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("${user.name} (${user.role})", modifier = Modifier.weight(1f))
                // Passes the whole user row to the view model, not just its id.
                IconButton(onClick = { viewModel.removeUser(user) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove ${user.name}")
                }
            }
        }
        OutlinedTextField(memberName, { memberName = it }, label = { Text("Member name") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(memberRole, { memberRole = it }, label = { Text("Role") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        // Name and role are trimmed before sending; since the button is enabled only with a
        // household id, the let body normally runs.
        Button(
            onClick = {
                householdId?.let { viewModel.addUser(it.toLong(), memberName.trim(), memberRole.trim()) }
                memberName = ""
            },
            enabled = memberName.isNotBlank() && householdId != null
        ) {
            Text("Add Member")
        }

        Text("Chores", style = MaterialTheme.typography.headlineSmall)
        chores.forEach { chore ->
            ItemCard(
                chore.title,
                chore.description,
                "${repeatText(chore.frequencyQuantity, chore.frequencyUnit)}, ${chore.pointsValue} points"
            ) {
                IconButton(onClick = { viewModel.removeChore(chore) }) {
                    Icon(Icons.Default.Delete, contentDescription = "Remove ${chore.title}")
                }
            }
        }
        OutlinedTextField(choreTitle, { choreTitle = it }, label = { Text("Chore title") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        OutlinedTextField(choreDescription, { choreDescription = it }, label = { Text("Description") }, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Non-digits are dropped as typed, so "2a" becomes "2" and no minus sign gets in; the
            // field can still be empty or 0.
            OutlinedTextField(
                quantity, { quantity = it.filter(Char::isDigit) }, label = { Text("Every") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
            )
            OutlinedTextField(
                points, { points = it.filter(Char::isDigit) }, label = { Text("Points") }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), modifier = Modifier.weight(1f)
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // One chip per FrequencyUnit, in declaration order DAYS, WEEKS, MONTHS; the chosen one
            // is the unit sent on Add.
            FrequencyUnit.entries.forEach { option ->
                FilterChip(selected = unit == option, onClick = { unit = option }, label = { Text(option.name) })
            }
        }
        // Only title and description are cleared afterwards; quantity, unit and points stay for
        // the next chore.
        Button(
            onClick = {
                householdId?.let {
                    // Empty or too-long digit strings make toIntOrNull return null, so quantity
                    // falls back to 1 and points to BASE_CHORE_POINTS; e.g. quantity "" and points
                    // "25" add a chore every 1 unit for 25 points, while "0" is passed as 0.
                    viewModel.addChore(
                        it.toLong(), choreTitle.trim(), choreDescription.trim(),
                        quantity.toIntOrNull() ?: 1, unit, points.toIntOrNull() ?: BASE_CHORE_POINTS
                    )
                }
                choreTitle = ""
                choreDescription = ""
            },
            enabled = choreTitle.isNotBlank() && householdId != null
        ) {
            Text("Add Chore")
        }
    }
}
