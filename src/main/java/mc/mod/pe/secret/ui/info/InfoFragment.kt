package mc.mod.pe.secret.ui.info
