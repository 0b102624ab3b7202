package com.example.chorebot.data.repository

import com.example.chorebot.data.local.dao.ChoreDao
import com.example.chorebot.data.local.entity.ChoreEntity
import com.example.chorebot.data.local.entity.FrequencyUnit
import com.example.chorebot.data.remote.ApiService
import com.example.chorebot.data.remote.ChoreCreateRequest
import kotlinx.coroutines.flow.Flow

/**
 * Repositorio para manejar la lógica de datos de las Tareas (Chores).
 */
class ChoreRepository(
    private val choreDao: ChoreDao,
    private val apiService: ApiService
) {

    // --- OPERACIONES DE LECTURA ---

    /** Obtiene todas las tareas. */
    val allChores: Flow<List<ChoreEntity>> = choreDao.getAllChores()

    /** Obtiene las tareas de un hogar. */
    fun getChoresByHousehold(householdId: Long): Flow<List<ChoreEntity>> =
        choreDao.getChoresByHousehold(householdId)

    /** Obtiene tareas por unidad de frecuencia. */
    fun getChoresByFrequencyUnit(unit: FrequencyUnit): Flow<List<ChoreEntity>> =
        choreDao.getChoresByFrequencyUnit(unit)

    /** Obtiene una tarea específica. */
    suspend fun getChoreById(choreId: Long): ChoreEntity? {
        // Null when no chore has this id.
        return choreDao.getChoreById(choreId)
    }

    // --- OPERACIONES DE ESCRITURA (SINCRONIZADAS) ---

    // Crea la tarea en el servidor y la guarda localmente con la ID asignada por él
    suspend fun insertChore(chore: ChoreEntity): Long {
        // Any exception, whether from the server call or the local insert after it, lands in the
        // fallback below, which inserts the original chore with its own id.
        try {
            // Preparar datos para el servidor (sin ID, la genera el servidor)
            val requestData = ChoreCreateRequest(
                title = chore.title,
                description = chore.description,
                household_id = chore.householdId.toInt()
            )

            // Enviar al servidor
            val remoteChore = apiService.createChore(requestData)

            // Copia la tarea pero con la ID asignada por el servidor
            val syncedChore = chore.copy(id = remoteChore.id.toLong())

            // Guardar localmente con la ID correcta
            return choreDao.insertChore(syncedChore)

        } catch (e: Exception) {
            // Si falla la llamada, se guarda solo localmente
            return choreDao.insertChore(chore)
        }
    }

    // Sincronizar tareas del servidor: guarda localmente las que aún no existen
    suspend fun syncChores(householdId: Long) {
        // The whole sync is one try: a failure on any chore stops the loop, keeps the chores
        // already inserted and leaves the rest for a later call.
        try {
            // Pedir tareas al servidor
            val remoteChores = apiService.getChores(householdId.toInt())

            // One lookup per remote chore, so a list of n chores costs n reads plus one insert for
            // each new one.
            remoteChores.forEach { remote ->
                // Verificar si ya existe en Room (misma ID)
                val exists = choreDao.getChoreById(remote.id.toLong())
                // Existing rows are never overwritten, so server changes to a chore already stored
                // locally are not picked up here.
                if (exists == null) {
                    // Si no existe, guardar con valores por defecto para los campos que el servidor no envía
                    val localChore = ChoreEntity(
                        id = remote.id.toLong(),
                        householdId = remote.household_id.toLong(),
                        title = remote.title,
                        description = remote.description ?: "",
                        frequencyQuantity = 1,
                        frequencyUnit = FrequencyUnit.DAYS,
                        pointsValue = 10
                    )
                    // Fields the server does not send get fixed defaults: every 1 day, 10
                    // points, and an empty description when it is null.
                    choreDao.insertChore(localChore)
                }
            }
        } catch (e: Exception) {
            // Si falla la red, se ignora el error y la app sigue con los datos locales
        }
    }

    /**
     * Local only; edits are not sent to the server.
     */
    suspend fun updateChore(chore: ChoreEntity) = choreDao.updateChore(chore)

    // Solo local
    suspend fun deleteChore(chore: ChoreEntity) = choreDao.deleteChore(chore)

    /**
     * Local only, like deleteChore; the server keeps its copy.
     */
    suspend fun deleteChoreById(choreId: Long) = choreDao.deleteChoreById(choreId)
}
