package com.example.chorebot.data.local.entity

/**
 * Unit of a chore's repeat interval; Room stores it by name.
 */
enum class FrequencyUnit { DAYS, WEEKS, MONTHS }
