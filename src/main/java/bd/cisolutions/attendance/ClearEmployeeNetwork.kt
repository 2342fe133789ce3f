package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState

/** Sends a DELETE to the selected employee's network endpoint. */
internal fun clearEmployeeNetwork(api: Api, employeeId: MutableIntState) { api.request("owner/employees/${employeeId.intValue}/network/", "DELETE") }
