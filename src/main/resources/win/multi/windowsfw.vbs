' windowsfw.vbs <service>: prints [NOT INSTALLED] when no service has that name, else [INSTALLED]
' with serviceState (the service's State) and, where the firewall manager answers, enabled (0/1).
Option Explicit
Dim service, enabled

For Each service In GetObject("winmgmts:\\.\root\cimv2").InstancesOf("Win32_Service")
	If LCase(service.Name) = LCase(WScript.Arguments(0)) Then
		WScript.Echo "[INSTALLED]"
		WScript.Echo "serviceState=" & service.State
		On Error Resume Next
		enabled = CreateObject("HNetCfg.FwMgr").LocalPolicy.CurrentProfile.FirewallEnabled
		If Err.Number = 0 Then WScript.Echo "enabled=" & Abs(CInt(enabled))
		WScript.Quit 0
	End If
Next
WScript.Echo "[NOT INSTALLED]"
