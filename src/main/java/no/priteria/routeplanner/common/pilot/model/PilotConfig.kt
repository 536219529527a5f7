package no.priteria.routeplanner.common.pilot.model

/** @param topic the push topic that a pilot app subscribes to by default */
data class PilotConfig(val topic: String)
