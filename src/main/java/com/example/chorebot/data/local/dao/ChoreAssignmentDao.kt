/*
 * Room access to the chore_assignments table: the three list queries return Flows that emit again
 * whenever the table changes, while single-row reads and writes are suspend calls.
 */
package com.example.chorebot.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.example.chorebot.data.local.entity.ChoreAssignmentEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface ChoreAssignmentDao {
    @Query("SELECT * FROM chore_assignments")
    fun getAllAssignments(): Flow<List<ChoreAssignmentEntity>>

    @Query("SELECT * FROM chore_assignments WHERE userId = :userId")
    fun getAssignmentsForUser(userId: Long): Flow<List<ChoreAssignmentEntity>>

    @Query("SELECT * FROM chore_assignments WHERE choreId = :choreId")
    fun getAssignmentsForChore(choreId: Long): Flow<List<ChoreAssignmentEntity>>

    /**
     * Null when no row has this id.
     */
    @Query("SELECT * FROM chore_assignments WHERE id = :assignmentId")
    suspend fun getAssignmentById(assignmentId: Long): ChoreAssignmentEntity?

    @Insert
    suspend fun insertAssignment(assignment: ChoreAssignmentEntity): Long

    @Update
    suspend fun updateAssignment(assignment: ChoreAssignmentEntity)

    @Delete
    suspend fun deleteAssignment(assignment: ChoreAssignmentEntity)

    /**
     * Sets only the completion flag by id, without loading the row; an unknown id changes nothing.
     */
    @Query("UPDATE chore_assignments SET isCompleted = :isCompleted WHERE id = :assignmentId")
    suspend fun setAssignmentCompletionStatus(assignmentId: Long, isCompleted: Boolean)
}
