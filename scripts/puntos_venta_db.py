# Fills the PuntosVenta table of the bundled database (src/main/assets/misLoterias.db) from the stub
# server's list of points of sale (stubs/stubserver/puntos_venta.json), as the app's update
# (ActualizarBaseDatos) does: points without coordinates are left out, json holds the whole object.
# The schema and user_version stay as they are. Run from the project's root: python3 scripts/puntos_venta_db.py
import json
import sqlite3

puntos = json.load(open("stubs/stubserver/puntos_venta.json", encoding="utf-8"))
db = sqlite3.connect("src/main/assets/misLoterias.db")
db.execute("DELETE FROM PuntosVenta")
db.execute("DELETE FROM sqlite_sequence WHERE name = 'PuntosVenta'")
for p in puntos:
	if p["latitud"] and p["longitud"]:
		db.execute("INSERT INTO PuntosVenta (lat, long, administracion, direccion, json) VALUES (?, ?, ?, ?, ?)",
				(float(p["latitud"]), float(p["longitud"]), p["administracion"] or "null",
				p["direccion"], json.dumps(p, ensure_ascii=False, separators=(",", ":"))))
db.commit()
db.execute("VACUUM")
db.close()
