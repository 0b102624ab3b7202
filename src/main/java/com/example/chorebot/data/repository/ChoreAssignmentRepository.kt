package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.ChoreAssignmentDao
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import com.example.chorebot.data.remote.ApiService
import kotlinx.coroutines.flow.Flow

/**
 * Repositorio para manejar la lógica de datos de las Asignaciones de Tareas.
 * Actúa como intermediario entre el DAO y los ViewModels.
 */
class ChoreAssignmentRepository(
    private val choreAssignmentDao: ChoreAssignmentDao,
    private val apiService: ApiService
) {

    /**
     * Flow from the DAO, taken once when the repository is built, so every collector shares this
     * same source.
     */
    val allAssignments: Flow<List<ChoreAssignmentEntity>> = choreAssignmentDao.getAllAssignments()

    fun getAssignmentsForUser(userId: Long): Flow<List<ChoreAssignmentEntity>> =
        choreAssignmentDao.getAssignmentsForUser(userId)

    fun getAssignmentsForChore(choreId: Long): Flow<List<ChoreAssignmentEntity>> =
        choreAssignmentDao.getAssignmentsForChore(choreId)

    /**
     * Returns the id produced by the DAO insert; no server call is made here.
     */
    suspend fun insertAssignment(assignment: ChoreAssignmentEntity): Long =
        choreAssignmentDao.insertAssignment(assignment)

    /**
     * Writes go to Room only; the server is not told of edits.
     */
    suspend fun updateAssignment(assignment: ChoreAssignmentEntity) =
        choreAssignmentDao.updateAssignment(assignment)

    /** Elimina una asignación. */
    suspend fun deleteAssignment(assignment: ChoreAssignmentEntity) =
        choreAssignmentDao.deleteAssignment(assignment)

    /** Marca una asignación como completada o no, y al completarla avisa al servidor. */
    suspend fun setAssignmentCompletionStatus(assignmentId: Long, isCompleted: Boolean) {
        // Actualizar localmente (Room)
        choreAssignmentDao.setAssignmentCompletionStatus(assignmentId, isCompleted)

        // Si se está completando, avisar al servidor
        if (isCompleted) {
            // Any failure in the read or the network call is swallowed, so the local completion
            // stays even if the server never hears of it.
            try {
                // Obtenemos la asignación para saber el ID de la tarea
                val assignment = choreAssignmentDao.getAssignmentById(assignmentId)

                // A missing row means no server call; the local update above has already run
                // either way.
                if (assignment != null) {
                    // El API espera la ID como Int.
                    val remoteId = assignment.choreId.toInt()

                    // Llamada a la red: Notificar que se completó la tarea
                    apiService.completeChore(remoteId)
                }
            } catch (e: Exception) {
                // Si falla la llamada, se ignora el error y se mantiene el estado local.
            }
        }
    }
}
