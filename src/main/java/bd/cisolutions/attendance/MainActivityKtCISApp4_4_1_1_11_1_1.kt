package bd.cisolutions.attendance

import androidx.compose.runtime.MutableIntState

/** Sends a DELETE to the selected employee's network endpoint. */
internal fun cisapp4_4_1_1_11_1_1(api: Api, employeeIdDelegate: MutableIntState) { api.request("owner/employees/${employeeIdDelegate.intValue}/network/", "DELETE") }
