' PortInfo.vbs: prints a [port] node for each globally opened port of the Windows Firewall's
' current profile. Quits -2, -3 or -4 when the firewall manager, the local policy or the current
' profile can't be had.
Option Explicit
Dim fwMgr, policy, profile, port

On Error Resume Next
Set fwMgr = CreateObject("HNetCfg.FwMgr")
If Err.Number <> 0 Then WScript.Quit -2
Set policy = fwMgr.LocalPolicy
If Err.Number <> 0 Then WScript.Quit -3
Set profile = policy.CurrentProfile
If Err.Number <> 0 Then WScript.Quit -4
On Error GoTo 0

For Each port In profile.GloballyOpenPorts
	WScript.Echo "[port]"
	WScript.Echo "port_name=" & port.Name
	WScript.Echo "port_number=" & port.Port
	WScript.Echo "enabled=" & Abs(CInt(port.Enabled))
	If port.Protocol = 6 Then
		WScript.Echo "protocol=TCP"
	Else
		WScript.Echo "protocol=UDP"
	End If
	WScript.Echo "scope=" & Array("All", "Local subnet", "Custom")(port.Scope)
	WScript.Echo "ip_version=" & Array("IPv4", "IPv6", "Any")(port.IpVersion)
	WScript.Echo "builtin=" & Abs(CInt(port.BuiltIn))
	WScript.Echo "remote_address=" & port.RemoteAddresses
Next
