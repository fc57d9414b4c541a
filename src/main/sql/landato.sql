-- Bundled database (assets/landato.sqlite), built with: sqlite3 target/assets/landato.sqlite < src/main/sql/landato.sql
-- QueriesLibrary is a SQLiteOpenHelper fixed at version 1, so user_version must stay 0 or 1.
-- Localized columns and ciqual tables exist for fr, en, de, es, it, nl (MTUserDAO.getLanguageCode).
-- Dates are stored as 'yyyy-MM-dd HH:mm:ss'; timestamps are epoch milliseconds.
PRAGMA user_version = 0;

CREATE TABLE android_metadata (locale TEXT);
INSERT INTO android_metadata VALUES ('en_US');

-- Reference data

CREATE TABLE unities (
	name TEXT PRIMARY KEY,
	indicative TEXT NOT NULL
);

CREATE TABLE target (
	id_target INTEGER PRIMARY KEY,
	name TEXT NOT NULL
);

CREATE TABLE dashboardElements (
	id_dashboardElements INTEGER PRIMARY KEY,
	name_fr TEXT,
	name_en TEXT,
	name_de TEXT,
	name_es TEXT,
	name_it TEXT,
	name_nl TEXT
);

CREATE TABLE trophies (
	id_trophy TEXT PRIMARY KEY,
	category INTEGER,
	name_fr TEXT,
	name_en TEXT,
	name_de TEXT,
	name_es TEXT,
	name_it TEXT,
	name_nl TEXT,
	description_fr TEXT,
	description_en TEXT,
	description_de TEXT,
	description_es TEXT,
	description_it TEXT,
	description_nl TEXT
);

CREATE TABLE coaching_quizz (
	id_coaching_quizz INTEGER PRIMARY KEY,
	category_id INTEGER NOT NULL,
	gender TEXT NOT NULL,
	name_fr TEXT,
	name_en TEXT,
	name_de TEXT,
	name_es TEXT,
	name_it TEXT,
	name_nl TEXT
);

CREATE TABLE content (
	id_content INTEGER PRIMARY KEY,
	category INTEGER NOT NULL,
	target TEXT NOT NULL,
	content_type_fr TEXT,
	content_type_en TEXT,
	content_type_de TEXT,
	content_type_es TEXT,
	content_type_it TEXT,
	content_type_nl TEXT,
	title_fr TEXT,
	title_en TEXT,
	title_de TEXT,
	title_es TEXT,
	title_it TEXT,
	title_nl TEXT,
	content_fr TEXT,
	content_en TEXT,
	content_de TEXT,
	content_es TEXT,
	content_it TEXT,
	content_nl TEXT
);

CREATE TABLE game_questions (
	id_question INTEGER NOT NULL,
	content_id INTEGER NOT NULL,
	type INTEGER NOT NULL DEFAULT 0,
	question_fr TEXT,
	question_en TEXT,
	question_de TEXT,
	question_es TEXT,
	question_it TEXT,
	question_nl TEXT,
	PRIMARY KEY (content_id, id_question)
);

CREATE TABLE game_responses (
	id_response INTEGER NOT NULL,
	question_id INTEGER NOT NULL,
	content_id INTEGER NOT NULL,
	value INTEGER NOT NULL DEFAULT 0,
	response_fr TEXT,
	response_en TEXT,
	response_de TEXT,
	response_es TEXT,
	response_it TEXT,
	response_nl TEXT,
	comment_fr TEXT,
	comment_en TEXT,
	comment_de TEXT,
	comment_es TEXT,
	comment_it TEXT,
	comment_nl TEXT,
	PRIMARY KEY (content_id, question_id, id_response)
);

CREATE TABLE premium_content (
	id_content INTEGER PRIMARY KEY,
	title_fr TEXT,
	title_en TEXT,
	title_de TEXT,
	title_es TEXT,
	title_it TEXT,
	title_nl TEXT,
	content_fr TEXT,
	content_en TEXT,
	content_de TEXT,
	content_es TEXT,
	content_it TEXT,
	content_nl TEXT
);

CREATE TABLE categoryProducts (
	id_categoryProducts INTEGER PRIMARY KEY,
	name_fr TEXT,
	name_en TEXT,
	name_de TEXT,
	name_es TEXT,
	name_it TEXT,
	name_nl TEXT
);

CREATE TABLE products (
	id INTEGER PRIMARY KEY,
	reference TEXT NOT NULL,
	category INTEGER NOT NULL,
	id_bt TEXT,
	old_id_bt TEXT,
	name_fr TEXT,
	name_en TEXT,
	name_de TEXT,
	name_es TEXT,
	name_it TEXT,
	name_nl TEXT,
	summary_fr TEXT,
	summary_en TEXT,
	summary_de TEXT,
	summary_es TEXT,
	summary_it TEXT,
	summary_nl TEXT,
	specs_fr TEXT,
	specs_en TEXT,
	specs_de TEXT,
	specs_es TEXT,
	specs_it TEXT,
	specs_nl TEXT
);

CREATE TABLE ciqual_fr (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

CREATE TABLE ciqual_en (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

CREATE TABLE ciqual_de (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

CREATE TABLE ciqual_es (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

CREATE TABLE ciqual_it (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

CREATE TABLE ciqual_nl (
	origgpcd TEXT NOT NULL,
	origgpfr TEXT NOT NULL,
	origfdnm TEXT NOT NULL,
	solid INTEGER NOT NULL,
	energie REAL,
	proteines REAL,
	glucides REAL,
	lipides REAL,
	fibres REAL,
	sodium REAL
);

-- User data (ships empty)

CREATE TABLE settings (
	key_setting TEXT PRIMARY KEY,
	value_setting TEXT
);

CREATE TABLE profils (
	id_profil TEXT PRIMARY KEY,
	firstname TEXT,
	lastname TEXT,
	mail TEXT,
	gender TEXT,
	birthday TEXT,
	size REAL,
	weight REAL,
	waist REAL,
	picture TEXT,
	optin INTEGER,
	inscription TEXT,
	address TEXT,
	premium INTEGER DEFAULT 0,
	old_user INTEGER DEFAULT 0,
	parent_mail TEXT,
	parent_password TEXT,
	token TEXT
);

CREATE TABLE alarm (
	id_alarm INTEGER PRIMARY KEY AUTOINCREMENT,
	time TEXT,
	repeat INTEGER,
	active INTEGER,
	id_user TEXT,
	no_repeat_timestamp INTEGER DEFAULT 0
);

CREATE TABLE message (
	id_message INTEGER PRIMARY KEY AUTOINCREMENT,
	date TEXT,
	date_day INTEGER,
	message TEXT,
	dashboardElements_id INTEGER,
	profil_id TEXT
);

CREATE TABLE dashboardPosition (
	id_dashboardPosition INTEGER PRIMARY KEY AUTOINCREMENT,
	ordre INTEGER,
	profil_id TEXT NOT NULL,
	dashboardElements_id INTEGER NOT NULL,
	actif INTEGER DEFAULT 1,
	UNIQUE (profil_id, dashboardElements_id)
);

CREATE TABLE profilTarget (
	id_profilTarget INTEGER PRIMARY KEY AUTOINCREMENT,
	valueTarget REAL,
	valueReference REAL,
	profil_id TEXT,
	target_id INTEGER
);

CREATE TABLE profilTrophy (
	id_profil_trophy TEXT PRIMARY KEY,
	profil_id TEXT,
	trophy_id TEXT,
	date TEXT
);

CREATE TABLE trophies_configuration (
	key TEXT NOT NULL,
	value TEXT,
	profil_id TEXT NOT NULL,
	date TEXT,
	target_id INTEGER,
	UNIQUE (key, profil_id)
);

CREATE TABLE profil_coaching (
	id_profil TEXT PRIMARY KEY,
	id_coaching INTEGER
);

CREATE TABLE device (
	id_device TEXT PRIMARY KEY,
	name TEXT,
	date TEXT
);

CREATE TABLE weight (
	id_weight TEXT PRIMARY KEY,
	weight REAL,
	muscle REAL,
	fatMass REAL,
	boneMass REAL,
	bodyWater REAL,
	date TEXT,
	profil_id TEXT,
	timestamp REAL,
	device TEXT DEFAULT ''
);

CREATE TABLE tensiometer (
	id_tensiometer TEXT PRIMARY KEY,
	heartbeat INTEGER,
	systolic INTEGER,
	diastolic INTEGER,
	date TEXT,
	profil_id TEXT,
	timestamp REAL,
	device TEXT DEFAULT ''
);

CREATE TABLE pedometer (
	id_pedometer TEXT PRIMARY KEY,
	step INTEGER,
	calories REAL,
	distance REAL,
	uptime REAL,
	date TEXT,
	profil_id TEXT,
	timestamp REAL,
	device TEXT DEFAULT ''
);

-- sleeptime in hours, bedtime and sunrise in seconds since midnight; date_datas holds the device
-- sample time 'yyyy-MM-dd HH:mm:ss' or the night's date 'yyyy-MM-dd'
CREATE TABLE sleep (
	id_sleep TEXT PRIMARY KEY,
	sleeptime REAL,
	bedtime INTEGER,
	sunrise INTEGER,
	awakening REAL,
	lightSleep REAL,
	deepSleep REAL,
	date TEXT,
	profil_id TEXT,
	timestamp REAL,
	device TEXT DEFAULT '',
	date_datas TEXT
);

CREATE TABLE cookingProduct (
	id_cookingProduct TEXT PRIMARY KEY,
	name TEXT,
	quantity REAL,
	calories REAL,
	protein REAL,
	carbohydrate REAL,
	lipid REAL,
	fiber REAL,
	sodium REAL,
	addedDate TEXT,
	profil_id TEXT
);

CREATE TABLE cookingProductsRecipe (
	cookingProduct_id TEXT,
	cookingRecipe_id TEXT
);

-- id_cookingRecipe is '0' for every recipe not yet uploaded, hence the wider key
CREATE TABLE cookingRecipe (
	id_cookingRecipe TEXT NOT NULL,
	name TEXT,
	type TEXT,
	productList TEXT,
	dayDate TEXT,
	hourDate TEXT,
	quantitiesConsumed REAL,
	addedDate TEXT,
	profil_id TEXT,
	calories REAL,
	protein REAL,
	carbohydrate REAL,
	lipid REAL,
	fiber REAL,
	sodium REAL,
	recipeDate TEXT,
	timestamp REAL,
	UNIQUE (id_cookingRecipe, profil_id, dayDate, hourDate)
);

-- Aggregate views read by the charts. The CASTs give the columns a numeric affinity, so the DAOs'
-- comparisons with bound string values (weight >= ?, step >= ?, bedtime >= ?) compare as numbers.

CREATE VIEW weight_day AS
SELECT profil_id, strftime('%Y-%m-%d', date) AS date_view,
	CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(fatMass) AS REAL) AS fatMass, CAST(AVG(boneMass) AS REAL) AS boneMass,
	CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(bodyWater) AS REAL) AS bodyWater
FROM weight GROUP BY profil_id, strftime('%Y-%m-%d', date);

CREATE VIEW weight_month AS
SELECT profil_id, strftime('%Y-%m', date) AS date_view,
	CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(fatMass) AS REAL) AS fatMass, CAST(AVG(boneMass) AS REAL) AS boneMass,
	CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(bodyWater) AS REAL) AS bodyWater
FROM weight GROUP BY profil_id, strftime('%Y-%m', date);

CREATE VIEW weight_year AS
SELECT profil_id, strftime('%Y', date) AS date_view,
	CAST(AVG(weight) AS REAL) AS weight, CAST(AVG(fatMass) AS REAL) AS fatMass, CAST(AVG(boneMass) AS REAL) AS boneMass,
	CAST(AVG(muscle) AS REAL) AS muscle, CAST(AVG(bodyWater) AS REAL) AS bodyWater
FROM weight GROUP BY profil_id, strftime('%Y', date);

CREATE VIEW tensiometer_day AS
SELECT profil_id, strftime('%Y-%m-%d', date) AS date_view,
	CAST(AVG(heartbeat) AS REAL) AS heartbeat, CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic
FROM tensiometer GROUP BY profil_id, strftime('%Y-%m-%d', date);

CREATE VIEW tensiometer_month AS
SELECT profil_id, strftime('%Y-%m', date) AS date_view,
	CAST(AVG(heartbeat) AS REAL) AS heartbeat, CAST(AVG(systolic) AS REAL) AS systolic, CAST(AVG(diastolic) AS REAL) AS diastolic
FROM tensiometer GROUP BY profil_id, strftime('%Y-%m', date);

-- the device's counters grow within an hour: the hour keeps its highest values, the day sums its hours
CREATE VIEW pedometer_hour AS
SELECT profil_id, strftime('%Y-%m-%d %H', date) AS date_view,
	CAST(MAX(step) AS INTEGER) AS step, CAST(MAX(calories) AS REAL) AS calories, CAST(MAX(uptime) AS REAL) AS uptime,
	CAST(MAX(distance) AS REAL) AS distance, MAX(device) AS device
FROM pedometer GROUP BY profil_id, strftime('%Y-%m-%d %H', date);

CREATE VIEW pedometer_day AS
SELECT profil_id, substr(date_view, 1, 10) AS date_view,
	CAST(SUM(step) AS INTEGER) AS step, CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(uptime) AS REAL) AS uptime,
	CAST(SUM(distance) AS REAL) AS distance, MAX(device) AS device
FROM pedometer_hour GROUP BY profil_id, substr(date_view, 1, 10);

-- date_view_2 ('yyyy-MM-01') is what the chart compares with its 'yyyy-MM-dd' bounds
CREATE VIEW pedometer_month AS
SELECT profil_id, substr(date_view, 1, 7) AS date_view, substr(date_view, 1, 7) || '-01' AS date_view_2,
	CAST(SUM(step) AS INTEGER) AS step, CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(uptime) AS REAL) AS uptime,
	CAST(SUM(distance) AS REAL) AS distance
FROM pedometer_day GROUP BY profil_id, substr(date_view, 1, 7);

CREATE VIEW sleep_hour AS
SELECT profil_id, strftime('%Y-%m-%d %H', date_datas) AS date_view,
	CAST(MAX(awakening) AS REAL) AS awakening, CAST(MAX(lightSleep) AS REAL) AS lightSleep, CAST(MAX(deepSleep) AS REAL) AS deepSleep
FROM sleep WHERE length(date_datas) > 10
GROUP BY profil_id, strftime('%Y-%m-%d %H', date_datas);

-- a night runs from the evening of its date to the next morning
CREATE VIEW sleep_night AS
SELECT profil_id,
	CASE WHEN length(date_datas) = 10 THEN date_datas ELSE date(date_datas, '-12 hours') END AS date_view,
	CAST(MAX(sleeptime) AS REAL) AS sleeptime, CAST(MAX(bedtime) AS REAL) AS bedtime, CAST(MAX(sunrise) AS REAL) AS sunrise,
	CAST(SUM(awakening) AS REAL) AS awakening, CAST(SUM(lightSleep) AS REAL) AS lightSleep, CAST(SUM(deepSleep) AS REAL) AS deepSleep
FROM sleep
GROUP BY profil_id, CASE WHEN length(date_datas) = 10 THEN date_datas ELSE date(date_datas, '-12 hours') END;

CREATE VIEW sleep_month AS
SELECT profil_id, substr(date_view, 1, 7) AS date_view,
	CAST(AVG(sleeptime) AS REAL) AS sleeptime, CAST(AVG(bedtime) AS REAL) AS bedtime, CAST(AVG(sunrise) AS REAL) AS sunrise,
	CAST(AVG(awakening) AS REAL) AS awakening, CAST(AVG(lightSleep) AS REAL) AS lightSleep, CAST(AVG(deepSleep) AS REAL) AS deepSleep
FROM sleep_night GROUP BY profil_id, substr(date_view, 1, 7);

CREATE VIEW recipe_hour AS
SELECT profil_id, substr(recipeDate, 1, 13) AS date_view,
	CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(protein) AS REAL) AS protein, CAST(SUM(carbohydrate) AS REAL) AS carbohydrate,
	CAST(SUM(lipid) AS REAL) AS lipid, CAST(SUM(fiber) AS REAL) AS fiber, CAST(SUM(sodium) AS REAL) AS sodium
FROM cookingRecipe GROUP BY profil_id, substr(recipeDate, 1, 13);

CREATE VIEW recipe_day AS
SELECT profil_id, substr(recipeDate, 1, 10) AS date_view,
	CAST(SUM(calories) AS REAL) AS calories, CAST(SUM(protein) AS REAL) AS protein, CAST(SUM(carbohydrate) AS REAL) AS carbohydrate,
	CAST(SUM(lipid) AS REAL) AS lipid, CAST(SUM(fiber) AS REAL) AS fiber, CAST(SUM(sodium) AS REAL) AS sodium
FROM cookingRecipe GROUP BY profil_id, substr(recipeDate, 1, 10);

-- 'yyyy-MM-01': the chart compares it with 'yyyy-MM-dd' bounds
CREATE VIEW recipe_month AS
SELECT profil_id, substr(date_view, 1, 7) || '-01' AS date_view,
	CAST(AVG(calories) AS REAL) AS calories, CAST(AVG(protein) AS REAL) AS protein, CAST(AVG(carbohydrate) AS REAL) AS carbohydrate,
	CAST(AVG(lipid) AS REAL) AS lipid, CAST(AVG(fiber) AS REAL) AS fiber, CAST(AVG(sodium) AS REAL) AS sodium
FROM recipe_day GROUP BY profil_id, substr(date_view, 1, 7);

-- Reference rows

INSERT INTO unities (name, indicative) VALUES ('Size', 'cm'), ('Weight', 'kg'), ('Pressure', 'mmhg');

INSERT INTO target (id_target, name) VALUES (1, 'Weight'), (2, 'Form'), (3, 'Sleep'), (4, 'Calorie'), (5, 'Proteins'),
(6, 'Carbohydrates'), (7, 'Lipid'), (8, 'Fiber'), (9, 'Sodium');

-- 1 weight, 2 blood pressure, 3 activity, 4 nutrition, 5 sleep
INSERT INTO dashboardElements (id_dashboardElements, name_fr, name_en, name_de, name_es, name_it, name_nl) VALUES
(1, 'Poids', 'Weight', 'Gewicht', 'Peso', 'Peso', 'Gewicht'),
(2, 'Tension', 'Blood pressure', 'Blutdruck', 'Tensión', 'Pressione', 'Bloeddruk'),
(3, 'Forme', 'Activity', 'Aktivität', 'Actividad', 'Attività', 'Activiteit'),
(4, 'Nutrition', 'Nutrition', 'Ernährung', 'Nutrición', 'Alimentazione', 'Voeding'),
(5, 'Sommeil', 'Sleep', 'Schlaf', 'Sueño', 'Sonno', 'Slaap');

-- category: 0 general, 1 weight, 2 blood pressure, 3 activity, 4 nutrition, 5 sleep
INSERT INTO trophies (id_trophy, category, name_fr, name_en, name_de, name_es, name_it, name_nl, description_fr, description_en, description_de, description_es, description_it, description_nl) VALUES
('1', 0, 'Débutant', 'Beginner', 'Anfänger', 'Principiante', 'Principiante', 'Beginner', 'Premiers pas dans l''application', 'First steps in the app', 'Erste Schritte in der App', 'Primeros pasos en la app', 'Primi passi nell''app', 'Eerste stappen in de app'),
('2', 0, 'Accro du poids', 'Weight addict', 'Gewichtsfan', 'Adicto al peso', 'Fan del peso', 'Gewichtsfan', 'Des pesées régulières', 'Regular weigh-ins', 'Regelmäßiges Wiegen', 'Pesajes regulares', 'Pesate regolari', 'Regelmatig wegen'),
('3', 0, 'Accro de la tension', 'Blood pressure addict', 'Blutdruckfan', 'Adicto a la tensión', 'Fan della pressione', 'Bloeddrukfan', 'Des mesures de tension régulières', 'Regular blood pressure readings', 'Regelmäßige Blutdruckmessungen', 'Mediciones de tensión regulares', 'Misurazioni regolari della pressione', 'Regelmatige bloeddrukmetingen'),
('4', 0, 'Accro du sommeil', 'Sleep addict', 'Schlaffan', 'Adicto al sueño', 'Fan del sonno', 'Slaapfan', 'Des nuits suivies régulièrement', 'Nights tracked regularly', 'Regelmäßig erfasste Nächte', 'Noches registradas con regularidad', 'Notti registrate regolarmente', 'Regelmatig gevolgde nachten'),
('5', 0, 'Accro de la forme', 'Activity addict', 'Aktivitätsfan', 'Adicto a la actividad', 'Fan dell''attività', 'Activiteitsfan', 'Une activité suivie régulièrement', 'Activity tracked regularly', 'Regelmäßig erfasste Aktivität', 'Actividad registrada con regularidad', 'Attività registrata regolarmente', 'Regelmatig gevolgde activiteit'),
('6', 0, 'Accro de l''alimentation', 'Nutrition addict', 'Ernährungsfan', 'Adicto a la nutrición', 'Fan dell''alimentazione', 'Voedingsfan', 'Des repas saisis régulièrement', 'Meals entered regularly', 'Regelmäßig erfasste Mahlzeiten', 'Comidas registradas con regularidad', 'Pasti registrati regolarmente', 'Regelmatig ingevoerde maaltijden'),
('7', 0, 'Super expert', 'Super expert', 'Superexperte', 'Superexperto', 'Super esperto', 'Superexpert', 'Toutes les fonctions utilisées', 'Every feature used', 'Alle Funktionen genutzt', 'Todas las funciones usadas', 'Tutte le funzioni usate', 'Alle functies gebruikt'),
('8', 0, 'La chance de mon côté', 'Luck on my side', 'Glück auf meiner Seite', 'La suerte de mi lado', 'La fortuna dalla mia parte', 'Geluk aan mijn kant', 'Un trophée surprise', 'A surprise trophy', 'Eine Überraschungstrophäe', 'Un trofeo sorpresa', 'Un trofeo a sorpresa', 'Een verrassingstrofee'),
('9', 0, 'Premier objectif', 'First target', 'Erstes Ziel', 'Primer objetivo', 'Primo obiettivo', 'Eerste doel', 'Un premier objectif créé', 'A first target created', 'Ein erstes Ziel erstellt', 'Un primer objetivo creado', 'Un primo obiettivo creato', 'Een eerste doel aangemaakt'),
('11', 0, 'Social addict', 'Social addict', 'Social-Fan', 'Adicto social', 'Fan dei social', 'Sociale fan', 'Des résultats partagés', 'Results shared', 'Ergebnisse geteilt', 'Resultados compartidos', 'Risultati condivisi', 'Resultaten gedeeld'),
('12', 0, 'Déjà 1 mois', '1 month already', 'Schon 1 Monat', 'Ya 1 mes', 'Già 1 mese', 'Al 1 maand', 'Un mois d''utilisation', 'One month of use', 'Ein Monat Nutzung', 'Un mes de uso', 'Un mese di utilizzo', 'Een maand gebruik'),
('13', 0, 'Premier bulletin', 'First report', 'Erster Bericht', 'Primer informe', 'Primo resoconto', 'Eerste rapport', 'Une première semaine complète', 'A first full week', 'Eine erste volle Woche', 'Una primera semana completa', 'Una prima settimana completa', 'Een eerste volle week'),
('14', 0, 'Motivation hors pair', 'Outstanding motivation', 'Außergewöhnliche Motivation', 'Motivación excepcional', 'Motivazione eccezionale', 'Uitzonderlijke motivatie', 'Des objectifs atteints plusieurs fois', 'Targets reached several times', 'Ziele mehrmals erreicht', 'Objetivos alcanzados varias veces', 'Obiettivi raggiunti più volte', 'Doelen meerdere keren bereikt'),
('15', 0, 'Joyeux anniversaire', 'Happy birthday', 'Alles Gute zum Geburtstag', 'Feliz cumpleaños', 'Buon compleanno', 'Gefeliciteerd', 'Le jour de votre anniversaire', 'On your birthday', 'An Ihrem Geburtstag', 'El día de su cumpleaños', 'Il giorno del tuo compleanno', 'Op uw verjaardag'),
('16', 0, 'Hyperconnecté', 'Hyperconnected', 'Hypervernetzt', 'Hiperconectado', 'Iperconnesso', 'Hyperverbonden', 'Plusieurs appareils connectés', 'Several devices connected', 'Mehrere Geräte verbunden', 'Varios aparatos conectados', 'Più apparecchi collegati', 'Meerdere apparaten verbonden'),
('17', 0, 'Famille connectée', 'Connected family', 'Vernetzte Familie', 'Familia conectada', 'Famiglia connessa', 'Verbonden gezin', 'Plusieurs profils dans la famille', 'Several profiles in the family', 'Mehrere Profile in der Familie', 'Varios perfiles en la familia', 'Più profili in famiglia', 'Meerdere profielen in het gezin'),
('18', 0, 'Le mois de tous les records', 'Month of records', 'Monat der Rekorde', 'El mes de los récords', 'Il mese dei record', 'Maand van de records', 'Des records battus ce mois-ci', 'Records broken this month', 'Rekorde in diesem Monat', 'Récords batidos este mes', 'Record battuti questo mese', 'Records gebroken deze maand'),
('19', 0, 'Nouveau look', 'New look', 'Neuer Look', 'Nuevo look', 'Nuovo look', 'Nieuwe look', 'Une nouvelle photo de profil', 'A new profile picture', 'Ein neues Profilbild', 'Una nueva foto de perfil', 'Una nuova foto del profilo', 'Een nieuwe profielfoto'),
('201', 1, '1 kilo gagné', '1 kilo gained', '1 Kilo zugenommen', '1 kilo ganado', '1 chilo preso', '1 kilo aangekomen', '1 kilo gagné vers l''objectif', '1 kilo gained towards your target', '1 Kilo zugenommen auf dem Weg zum Ziel', '1 kilo ganado hacia su objetivo', '1 chilo preso verso l''obiettivo', '1 kilo aangekomen op weg naar uw doel'),
('202', 1, '1 kilo perdu', '1 kilo lost', '1 Kilo abgenommen', '1 kilo perdido', '1 chilo perso', '1 kilo afgevallen', '1 kilo perdu vers l''objectif', '1 kilo lost towards your target', '1 Kilo abgenommen auf dem Weg zum Ziel', '1 kilo perdido hacia su objetivo', '1 chilo perso verso l''obiettivo', '1 kilo afgevallen op weg naar uw doel'),
('203', 1, '5 kilos gagnés', '5 kilos gained', '5 Kilo zugenommen', '5 kilos ganados', '5 chili presi', '5 kilo aangekomen', '5 kilos gagnés vers l''objectif', '5 kilos gained towards your target', '5 Kilo zugenommen auf dem Weg zum Ziel', '5 kilos ganados hacia su objetivo', '5 chili presi verso l''obiettivo', '5 kilo aangekomen op weg naar uw doel'),
('204', 1, '5 kilos perdus', '5 kilos lost', '5 Kilo abgenommen', '5 kilos perdidos', '5 chili persi', '5 kilo afgevallen', '5 kilos perdus vers l''objectif', '5 kilos lost towards your target', '5 Kilo abgenommen auf dem Weg zum Ziel', '5 kilos perdidos hacia su objetivo', '5 chili persi verso l''obiettivo', '5 kilo afgevallen op weg naar uw doel'),
('21', 1, '10 kilos gagnés', '10 kilos gained', '10 Kilo zugenommen', '10 kilos ganados', '10 chili presi', '10 kilo aangekomen', '10 kilos gagnés vers l''objectif', '10 kilos gained towards your target', '10 Kilo zugenommen auf dem Weg zum Ziel', '10 kilos ganados hacia su objetivo', '10 chili presi verso l''obiettivo', '10 kilo aangekomen op weg naar uw doel'),
('22', 1, '10 kilos perdus', '10 kilos lost', '10 Kilo abgenommen', '10 kilos perdidos', '10 chili persi', '10 kilo afgevallen', '10 kilos perdus vers l''objectif', '10 kilos lost towards your target', '10 Kilo abgenommen auf dem Weg zum Ziel', '10 kilos perdidos hacia su objetivo', '10 chili persi verso l''obiettivo', '10 kilo afgevallen op weg naar uw doel'),
('23', 1, 'Ligne au top', 'Top shape', 'Top Figur', 'Línea perfecta', 'Linea al top', 'Topfiguur', 'Objectif de poids atteint', 'Weight target reached', 'Gewichtsziel erreicht', 'Objetivo de peso alcanzado', 'Obiettivo di peso raggiunto', 'Gewichtsdoel bereikt'),
('24', 1, 'Pas un gramme en 6 mois', 'Not a gram in 6 months', 'Kein Gramm in 6 Monaten', 'Ni un gramo en 6 meses', 'Neanche un grammo in 6 mesi', 'Geen gram in 6 maanden', 'Poids stable pendant 6 mois', 'Stable weight for 6 months', 'Stabiles Gewicht seit 6 Monaten', 'Peso estable durante 6 meses', 'Peso stabile per 6 mesi', 'Stabiel gewicht gedurende 6 maanden'),
('25', 1, 'Le corps de rêve', 'Dream body', 'Traumkörper', 'El cuerpo soñado', 'Il corpo dei sogni', 'Droomlichaam', 'Un poids de forme atteint', 'A healthy weight reached', 'Ein gesundes Gewicht erreicht', 'Un peso saludable alcanzado', 'Un peso sano raggiunto', 'Een gezond gewicht bereikt'),
('26', 1, 'Stabilité hors norme', 'Outstanding stability', 'Außergewöhnliche Stabilität', 'Estabilidad excepcional', 'Stabilità eccezionale', 'Uitzonderlijke stabiliteit', 'Un poids très stable', 'A very stable weight', 'Ein sehr stabiles Gewicht', 'Un peso muy estable', 'Un peso molto stabile', 'Een heel stabiel gewicht'),
('27', 1, 'Joyeux Noël', 'Merry Christmas', 'Frohe Weihnachten', 'Feliz Navidad', 'Buon Natale', 'Vrolijk kerstfeest', 'Une pesée pendant les fêtes', 'A weigh-in during the holidays', 'Wiegen an den Feiertagen', 'Un pesaje en las fiestas', 'Una pesata durante le feste', 'Wegen tijdens de feestdagen'),
('28', 1, 'Préparer l''été', 'Getting ready for summer', 'Bereit für den Sommer', 'Preparar el verano', 'Prepararsi all''estate', 'Klaar voor de zomer', 'Des pesées au printemps', 'Weigh-ins in spring', 'Wiegen im Frühling', 'Pesajes en primavera', 'Pesate in primavera', 'Wegen in de lente'),
('29', 1, 'Nouvelle résolution', 'New resolution', 'Neuer Vorsatz', 'Nueva resolución', 'Nuovo proposito', 'Nieuw voornemen', 'Une pesée en début d''année', 'A weigh-in at the start of the year', 'Wiegen zu Jahresbeginn', 'Un pesaje a principio de año', 'Una pesata a inizio anno', 'Wegen aan het begin van het jaar'),
('30', 1, 'Défi accepté', 'Challenge accepted', 'Herausforderung angenommen', 'Reto aceptado', 'Sfida accettata', 'Uitdaging aangenomen', 'Un objectif de poids fixé', 'A weight target set', 'Ein Gewichtsziel gesetzt', 'Un objetivo de peso fijado', 'Un obiettivo di peso fissato', 'Een gewichtsdoel gesteld'),
('31', 1, 'Ça restera un secret', 'It will stay a secret', 'Das bleibt ein Geheimnis', 'Será un secreto', 'Resterà un segreto', 'Dat blijft geheim', 'Une pesée tard le soir', 'A late evening weigh-in', 'Spätes Wiegen am Abend', 'Un pesaje tarde por la noche', 'Una pesata a tarda sera', 'Laat op de avond wegen'),
('32', 2, 'Tension suivie', 'Pressure tracked', 'Blutdruck im Blick', 'Tensión vigilada', 'Pressione sotto controllo', 'Bloeddruk in beeld', 'Des mesures chaque semaine', 'Readings every week', 'Jede Woche Messungen', 'Mediciones cada semana', 'Misurazioni ogni settimana', 'Elke week metingen'),
('33', 2, 'Zen', 'Zen', 'Zen', 'Zen', 'Zen', 'Zen', 'Une tension normale', 'A normal blood pressure', 'Ein normaler Blutdruck', 'Una tensión normal', 'Una pressione normale', 'Een normale bloeddruk'),
('34', 5, '30 nuits', '30 nights', '30 Nächte', '30 noches', '30 notti', '30 nachten', '30 nuits enregistrées', '30 nights recorded', '30 Nächte erfasst', '30 noches registradas', '30 notti registrate', '30 nachten vastgelegd'),
('35', 5, '50 nuits', '50 nights', '50 Nächte', '50 noches', '50 notti', '50 nachten', '50 nuits enregistrées', '50 nights recorded', '50 Nächte erfasst', '50 noches registradas', '50 notti registrate', '50 nachten vastgelegd'),
('36', 5, '100 nuits', '100 nights', '100 Nächte', '100 noches', '100 notti', '100 nachten', '100 nuits enregistrées', '100 nights recorded', '100 Nächte erfasst', '100 noches registradas', '100 notti registrate', '100 nachten vastgelegd'),
('37', 5, '365 nuits', '365 nights', '365 Nächte', '365 noches', '365 notti', '365 nachten', '365 nuits enregistrées', '365 nights recorded', '365 Nächte erfasst', '365 noches registradas', '365 notti registrate', '365 nachten vastgelegd'),
('38', 5, 'Nuit saine', 'Healthy night', 'Gesunde Nacht', 'Noche sana', 'Notte sana', 'Gezonde nacht', 'Plus de 7 heures de sommeil', 'More than 7 hours of sleep', 'Mehr als 7 Stunden Schlaf', 'Más de 7 horas de sueño', 'Più di 7 ore di sonno', 'Meer dan 7 uur slaap'),
('39', 5, 'Marmotte', 'Dormouse', 'Murmeltier', 'Marmota', 'Marmotta', 'Marmot', 'Entre 8 et 10 heures de sommeil', 'Between 8 and 10 hours of sleep', 'Zwischen 8 und 10 Stunden Schlaf', 'Entre 8 y 10 horas de sueño', 'Tra 8 e 10 ore di sonno', 'Tussen 8 en 10 uur slaap'),
('40', 5, 'Super marmotte', 'Super dormouse', 'Super-Murmeltier', 'Supermarmota', 'Super marmotta', 'Supermarmot', 'Plus de 10 heures de sommeil', 'More than 10 hours of sleep', 'Mehr als 10 Stunden Schlaf', 'Más de 10 horas de sueño', 'Più di 10 ore di sonno', 'Meer dan 10 uur slaap'),
('41', 5, 'Hibernation', 'Hibernation', 'Winterschlaf', 'Hibernación', 'Letargo', 'Winterslaap', 'Une semaine de longues nuits', 'A week of long nights', 'Eine Woche langer Nächte', 'Una semana de noches largas', 'Una settimana di notti lunghe', 'Een week lange nachten'),
('42', 5, 'Couché avec les poules', 'Early to bed', 'Früh ins Bett', 'Acostarse con las gallinas', 'A letto con le galline', 'Vroeg naar bed', 'Un coucher très tôt', 'A very early bedtime', 'Sehr früh ins Bett', 'Acostarse muy temprano', 'Andare a letto molto presto', 'Heel vroeg naar bed'),
('43', 5, 'Fêtard', 'Party animal', 'Nachteule', 'Juerguista', 'Festaiolo', 'Feestbeest', 'Un coucher très tard', 'A very late bedtime', 'Sehr spät ins Bett', 'Acostarse muy tarde', 'Andare a letto molto tardi', 'Heel laat naar bed'),
('44', 5, 'Levé avec le coq', 'Up with the rooster', 'Früh aufgestanden', 'Levantarse con el gallo', 'In piedi con il gallo', 'Op met de haan', 'Un réveil avant 6 heures', 'Waking up before 6', 'Aufwachen vor 6 Uhr', 'Despertar antes de las 6', 'Sveglia prima delle 6', 'Wakker voor 6 uur'),
('45', 5, 'Grasse matinée', 'Lie-in', 'Ausschlafen', 'Dormir hasta tarde', 'Dormire fino a tardi', 'Uitslapen', 'Un réveil après 11 heures', 'Waking up after 11', 'Aufwachen nach 11 Uhr', 'Despertar después de las 11', 'Sveglia dopo le 11', 'Wakker na 11 uur'),
('46', 3, 'Marathon de la semaine', 'Marathon of the week', 'Marathon der Woche', 'Maratón de la semana', 'Maratona della settimana', 'Marathon van de week', '42 km parcourus en une semaine', '42 km covered in a week', '42 km in einer Woche', '42 km recorridos en una semana', '42 km percorsi in una settimana', '42 km in een week'),
('47', 3, 'Millionnaire', 'Millionaire', 'Millionär', 'Millonario', 'Milionario', 'Miljonair', 'Un million de pas', 'One million steps', 'Eine Million Schritte', 'Un millón de pasos', 'Un milione di passi', 'Een miljoen stappen'),
('48', 3, 'Un petit pas pour l''homme', 'One small step', 'Ein kleiner Schritt', 'Un pequeño paso', 'Un piccolo passo', 'Een kleine stap', 'Premiers pas enregistrés', 'First steps recorded', 'Erste Schritte erfasst', 'Primeros pasos registrados', 'Primi passi registrati', 'Eerste stappen vastgelegd'),
('49', 3, 'Un grand pas pour l''humanité', 'One giant leap', 'Ein großer Sprung', 'Un gran salto', 'Un grande balzo', 'Een grote sprong', 'Beaucoup de pas en une semaine', 'Many steps in a week', 'Viele Schritte in einer Woche', 'Muchos pasos en una semana', 'Molti passi in una settimana', 'Veel stappen in een week'),
('50', 3, 'Route 66', 'Route 66', 'Route 66', 'Ruta 66', 'Route 66', 'Route 66', 'Une longue distance parcourue', 'A long distance covered', 'Eine lange Strecke', 'Una larga distancia recorrida', 'Una lunga distanza percorsa', 'Een lange afstand afgelegd'),
('51', 3, '10 000 pas', '10,000 steps', '10.000 Schritte', '10.000 pasos', '10.000 passi', '10.000 stappen', '10 000 pas en une journée', '10,000 steps in a day', '10.000 Schritte an einem Tag', '10.000 pasos en un día', '10.000 passi in un giorno', '10.000 stappen op een dag'),
('53', 3, 'Paris - New York', 'Paris - New York', 'Paris - New York', 'París - Nueva York', 'Parigi - New York', 'Parijs - New York', 'La distance d''un océan', 'The distance of an ocean', 'Die Strecke eines Ozeans', 'La distancia de un océano', 'La distanza di un oceano', 'De afstand van een oceaan'),
('54', 3, 'Tour de France', 'Tour de France', 'Tour de France', 'Tour de Francia', 'Tour de France', 'Tour de France', 'La distance d''un tour de France', 'The distance of a tour of France', 'Die Strecke einer Frankreich-Rundfahrt', 'La distancia de una vuelta a Francia', 'La distanza di un giro di Francia', 'De afstand van een ronde van Frankrijk'),
('55', 3, 'La traversée de la Manche', 'Crossing the Channel', 'Durch den Ärmelkanal', 'Cruzar el Canal', 'Attraversare la Manica', 'Het Kanaal over', 'La distance de la Manche', 'The width of the Channel', 'Die Breite des Ärmelkanals', 'La anchura del Canal', 'La larghezza della Manica', 'De breedte van het Kanaal'),
('56', 3, 'Ça chauffe', 'Warming up', 'Es wird heiß', 'Esto se calienta', 'Si scalda', 'Het wordt warm', 'Beaucoup de calories brûlées', 'Many calories burned', 'Viele Kalorien verbrannt', 'Muchas calorías quemadas', 'Molte calorie bruciate', 'Veel calorieën verbrand'),
('57', 3, 'Pyromane', 'Fire starter', 'Feuerteufel', 'Pirómano', 'Piromane', 'Pyromaan', 'Énormément de calories brûlées', 'A huge amount of calories burned', 'Sehr viele Kalorien verbrannt', 'Muchísimas calorías quemadas', 'Moltissime calorie bruciate', 'Heel veel calorieën verbrand'),
('58', 4, 'Commis de cuisine', 'Kitchen assistant', 'Küchenhilfe', 'Ayudante de cocina', 'Aiuto cuoco', 'Keukenhulp', 'Un premier repas saisi', 'A first meal entered', 'Eine erste Mahlzeit erfasst', 'Una primera comida registrada', 'Un primo pasto registrato', 'Een eerste maaltijd ingevoerd'),
('59', 4, 'Chef', 'Chef', 'Koch', 'Chef', 'Chef', 'Chef-kok', 'Deux repas saisis', 'Two meals entered', 'Zwei Mahlzeiten erfasst', 'Dos comidas registradas', 'Due pasti registrati', 'Twee maaltijden ingevoerd'),
('60', 4, 'Chef 3 étoiles', '3-star chef', '3-Sterne-Koch', 'Chef 3 estrellas', 'Chef 3 stelle', '3-sterrenchef', 'Trois repas saisis', 'Three meals entered', 'Drei Mahlzeiten erfasst', 'Tres comidas registradas', 'Tre pasti registrati', 'Drie maaltijden ingevoerd'),
('62', 4, 'Pension complète', 'Full board', 'Vollpension', 'Pensión completa', 'Pensione completa', 'Volpension', 'Les trois repas d''une journée', 'All three meals of a day', 'Alle drei Mahlzeiten eines Tages', 'Las tres comidas del día', 'I tre pasti della giornata', 'Alle drie maaltijden van een dag');

-- category_id: 1 forme et vitalite, 2 gestion de ligne, 3 zen
INSERT INTO coaching_quizz (id_coaching_quizz, category_id, gender, name_fr, name_en, name_de, name_es, name_it, name_nl) VALUES
(1, 1, 'M', 'Je manque d''énergie dans la journée', 'I lack energy during the day', 'Mir fehlt tagsüber Energie', 'Me falta energía durante el día', 'Mi manca energia durante il giorno', 'Ik heb overdag weinig energie'),
(2, 1, 'M', 'Je veux bouger davantage', 'I want to move more', 'Ich möchte mich mehr bewegen', 'Quiero moverme más', 'Voglio muovermi di più', 'Ik wil meer bewegen'),
(3, 1, 'M', 'Je monte les escaliers avec peine', 'I find stairs hard', 'Treppen fallen mir schwer', 'Me cuesta subir escaleras', 'Faccio fatica a salire le scale', 'Traplopen valt me zwaar'),
(4, 2, 'M', 'Je veux perdre du poids', 'I want to lose weight', 'Ich möchte abnehmen', 'Quiero perder peso', 'Voglio perdere peso', 'Ik wil afvallen'),
(5, 2, 'M', 'Je grignote entre les repas', 'I snack between meals', 'Ich nasche zwischen den Mahlzeiten', 'Picoteo entre comidas', 'Spizzico tra i pasti', 'Ik snoep tussen de maaltijden'),
(6, 2, 'M', 'Je mange souvent trop vite', 'I often eat too fast', 'Ich esse oft zu schnell', 'A menudo como demasiado rápido', 'Mangio spesso troppo in fretta', 'Ik eet vaak te snel'),
(7, 3, 'M', 'Je me sens souvent stressé', 'I often feel stressed', 'Ich fühle mich oft gestresst', 'A menudo me siento estresado', 'Mi sento spesso stressato', 'Ik voel me vaak gestrest'),
(8, 3, 'M', 'Je dors mal', 'I sleep badly', 'Ich schlafe schlecht', 'Duermo mal', 'Dormo male', 'Ik slaap slecht'),
(9, 3, 'M', 'J''ai du mal à me détendre', 'I find it hard to relax', 'Ich kann schwer abschalten', 'Me cuesta relajarme', 'Faccio fatica a rilassarmi', 'Ik kan moeilijk ontspannen'),
(10, 1, 'F', 'Je manque d''énergie dans la journée', 'I lack energy during the day', 'Mir fehlt tagsüber Energie', 'Me falta energía durante el día', 'Mi manca energia durante il giorno', 'Ik heb overdag weinig energie'),
(11, 1, 'F', 'Je veux bouger davantage', 'I want to move more', 'Ich möchte mich mehr bewegen', 'Quiero moverme más', 'Voglio muovermi di più', 'Ik wil meer bewegen'),
(12, 1, 'F', 'Je monte les escaliers avec peine', 'I find stairs hard', 'Treppen fallen mir schwer', 'Me cuesta subir escaleras', 'Faccio fatica a salire le scale', 'Traplopen valt me zwaar'),
(13, 2, 'F', 'Je veux perdre du poids', 'I want to lose weight', 'Ich möchte abnehmen', 'Quiero perder peso', 'Voglio perdere peso', 'Ik wil afvallen'),
(14, 2, 'F', 'Je grignote entre les repas', 'I snack between meals', 'Ich nasche zwischen den Mahlzeiten', 'Picoteo entre comidas', 'Spizzico tra i pasti', 'Ik snoep tussen de maaltijden'),
(15, 2, 'F', 'Je mange souvent trop vite', 'I often eat too fast', 'Ich esse oft zu schnell', 'A menudo como demasiado rápido', 'Mangio spesso troppo in fretta', 'Ik eet vaak te snel'),
(16, 3, 'F', 'Je me sens souvent stressée', 'I often feel stressed', 'Ich fühle mich oft gestresst', 'A menudo me siento estresada', 'Mi sento spesso stressata', 'Ik voel me vaak gestrest'),
(17, 3, 'F', 'Je dors mal', 'I sleep badly', 'Ich schlafe schlecht', 'Duermo mal', 'Dormo male', 'Ik slaap slecht'),
(18, 3, 'F', 'J''ai du mal à me détendre', 'I find it hard to relax', 'Ich kann schwer abschalten', 'Me cuesta relajarme', 'Faccio fatica a rilassarmi', 'Ik kan moeilijk ontspannen');

-- category 0 is shown to everybody, 1..3 are the coaching programmes (two more unlocked each week);
-- the types Jeu, Illustration and Recette are compared by the code with R.string.jeu / illustration / recette
INSERT INTO content (id_content, category, target, content_type_fr, content_type_en, content_type_de, content_type_es, content_type_it, content_type_nl, title_fr, title_en, title_de, title_es, title_it, title_nl, content_fr, content_en, content_de, content_es, content_it, content_nl) VALUES
(1, 0, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Bienvenue', 'Welcome', 'Willkommen', 'Bienvenido', 'Benvenuto', 'Welkom', '<p>Suivez vos mesures chaque jour pour voir vos progrès.</p>', '<p>Track your measurements every day to see your progress.</p>', '<p>Erfassen Sie Ihre Werte täglich, um Fortschritte zu sehen.</p>', '<p>Registre sus medidas cada día para ver sus progresos.</p>', '<p>Registra le tue misure ogni giorno per vedere i progressi.</p>', '<p>Volg uw metingen elke dag om uw vooruitgang te zien.</p>'),
(2, 0, 'O', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Bien s''hydrater', 'Stay hydrated', 'Genug trinken', 'Hidratarse bien', 'Idratarsi bene', 'Genoeg drinken', '<p>Buvez environ 1,5 litre d''eau par jour.</p>', '<p>Drink about 1.5 litres of water a day.</p>', '<p>Trinken Sie etwa 1,5 Liter Wasser pro Tag.</p>', '<p>Beba alrededor de 1,5 litros de agua al día.</p>', '<p>Bevi circa 1,5 litri d''acqua al giorno.</p>', '<p>Drink ongeveer 1,5 liter water per dag.</p>'),
(3, 0, 'O', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Quiz santé', 'Health quiz', 'Gesundheitsquiz', 'Quiz de salud', 'Quiz salute', 'Gezondheidsquiz', 'Testez vos connaissances.', 'Test your knowledge.', 'Testen Sie Ihr Wissen.', 'Ponga a prueba sus conocimientos.', 'Metti alla prova le tue conoscenze.', 'Test uw kennis.'),
(4, 0, 'O', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Salade de saison', 'Seasonal salad', 'Saisonsalat', 'Ensalada de temporada', 'Insalata di stagione', 'Seizoenssalade', '<p>Mélangez tomates, concombre et un filet d''huile d''olive.</p>', '<p>Mix tomatoes, cucumber and a dash of olive oil.</p>', '<p>Tomaten, Gurke und etwas Olivenöl mischen.</p>', '<p>Mezcle tomates, pepino y un chorrito de aceite de oliva.</p>', '<p>Mescola pomodori, cetriolo e un filo d''olio d''oliva.</p>', '<p>Meng tomaten, komkommer en wat olijfolie.</p>'),
(101, 1, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Marcher chaque jour', 'Walk every day', 'Jeden Tag gehen', 'Caminar cada día', 'Camminare ogni giorno', 'Elke dag wandelen', '<p>Trente minutes de marche par jour entretiennent la forme.</p>', '<p>Thirty minutes of walking a day keeps you fit.</p>', '<p>Dreißig Minuten Gehen pro Tag halten fit.</p>', '<p>Treinta minutos de caminata al día mantienen la forma.</p>', '<p>Trenta minuti di camminata al giorno mantengono in forma.</p>', '<p>Dertig minuten wandelen per dag houdt u fit.</p>'),
(102, 1, 'O', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Quiz forme', 'Fitness quiz', 'Fitnessquiz', 'Quiz de forma', 'Quiz forma', 'Fitheidsquiz', 'Testez vos connaissances sur l''activité.', 'Test what you know about activity.', 'Testen Sie Ihr Wissen über Bewegung.', 'Ponga a prueba lo que sabe sobre la actividad.', 'Metti alla prova ciò che sai sull''attività.', 'Test wat u weet over beweging.'),
(103, 1, 'O', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Les escaliers', 'Take the stairs', 'Die Treppe nehmen', 'Subir escaleras', 'Prendere le scale', 'De trap nemen', '<p>Préférez les escaliers à l''ascenseur.</p>', '<p>Choose the stairs over the lift.</p>', '<p>Nehmen Sie lieber die Treppe als den Aufzug.</p>', '<p>Elija las escaleras en vez del ascensor.</p>', '<p>Preferisci le scale all''ascensore.</p>', '<p>Kies de trap in plaats van de lift.</p>'),
(104, 1, 'O', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Petit-déjeuner énergie', 'Energy breakfast', 'Energie-Frühstück', 'Desayuno energético', 'Colazione energetica', 'Energieontbijt', '<p>Flocons d''avoine, lait et fruits frais.</p>', '<p>Oat flakes, milk and fresh fruit.</p>', '<p>Haferflocken, Milch und frisches Obst.</p>', '<p>Copos de avena, leche y fruta fresca.</p>', '<p>Fiocchi d''avena, latte e frutta fresca.</p>', '<p>Havermout, melk en vers fruit.</p>'),
(105, 1, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'S''étirer', 'Stretch', 'Dehnen', 'Estirarse', 'Fare stretching', 'Rekken', '<p>Quelques étirements le matin réveillent le corps.</p>', '<p>A few stretches in the morning wake the body up.</p>', '<p>Ein paar Dehnübungen am Morgen wecken den Körper.</p>', '<p>Unos estiramientos por la mañana despiertan el cuerpo.</p>', '<p>Qualche allungamento al mattino risveglia il corpo.</p>', '<p>Een paar rekoefeningen in de ochtend maken het lichaam wakker.</p>'),
(106, 1, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Faire des pauses', 'Take breaks', 'Pausen machen', 'Hacer pausas', 'Fare pause', 'Pauzes nemen', '<p>Levez-vous toutes les heures au bureau.</p>', '<p>Stand up every hour at work.</p>', '<p>Stehen Sie im Büro jede Stunde auf.</p>', '<p>Levántese cada hora en la oficina.</p>', '<p>Alzati ogni ora in ufficio.</p>', '<p>Sta elk uur op als u op kantoor werkt.</p>'),
(107, 1, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Le vélo', 'Cycling', 'Radfahren', 'La bicicleta', 'La bicicletta', 'Fietsen', '<p>Le vélo est doux pour les articulations.</p>', '<p>Cycling is gentle on the joints.</p>', '<p>Radfahren schont die Gelenke.</p>', '<p>La bicicleta cuida las articulaciones.</p>', '<p>La bicicletta è delicata per le articolazioni.</p>', '<p>Fietsen is zacht voor de gewrichten.</p>'),
(108, 1, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Se fixer un but', 'Set a goal', 'Ein Ziel setzen', 'Fijarse una meta', 'Darsi un obiettivo', 'Een doel stellen', '<p>Un objectif de pas motive au quotidien.</p>', '<p>A step goal motivates you every day.</p>', '<p>Ein Schrittziel motiviert jeden Tag.</p>', '<p>Un objetivo de pasos motiva cada día.</p>', '<p>Un obiettivo di passi motiva ogni giorno.</p>', '<p>Een stappendoel motiveert elke dag.</p>'),
(201, 2, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Manger lentement', 'Eat slowly', 'Langsam essen', 'Comer despacio', 'Mangiare lentamente', 'Langzaam eten', '<p>Prenez au moins vingt minutes pour chaque repas.</p>', '<p>Take at least twenty minutes for each meal.</p>', '<p>Nehmen Sie sich für jede Mahlzeit mindestens zwanzig Minuten Zeit.</p>', '<p>Dedique al menos veinte minutos a cada comida.</p>', '<p>Dedica almeno venti minuti a ogni pasto.</p>', '<p>Neem minstens twintig minuten voor elke maaltijd.</p>'),
(202, 2, 'O', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Quiz nutrition', 'Nutrition quiz', 'Ernährungsquiz', 'Quiz de nutrición', 'Quiz nutrizione', 'Voedingsquiz', 'Testez vos connaissances sur l''alimentation.', 'Test what you know about food.', 'Testen Sie Ihr Wissen über Ernährung.', 'Ponga a prueba lo que sabe sobre alimentación.', 'Metti alla prova ciò che sai sull''alimentazione.', 'Test wat u weet over voeding.'),
(203, 2, 'O', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'L''assiette équilibrée', 'The balanced plate', 'Der ausgewogene Teller', 'El plato equilibrado', 'Il piatto equilibrato', 'Het evenwichtige bord', '<p>La moitié de légumes, un quart de féculents, un quart de protéines.</p>', '<p>Half vegetables, a quarter starch, a quarter protein.</p>', '<p>Halb Gemüse, ein Viertel Stärke, ein Viertel Eiweiß.</p>', '<p>Mitad verduras, un cuarto de féculas, un cuarto de proteínas.</p>', '<p>Metà verdure, un quarto di amidi, un quarto di proteine.</p>', '<p>De helft groenten, een kwart zetmeel, een kwart eiwit.</p>'),
(204, 2, 'O', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Soupe de légumes', 'Vegetable soup', 'Gemüsesuppe', 'Sopa de verduras', 'Zuppa di verdure', 'Groentesoep', '<p>Carottes, poireaux et pommes de terre cuits dans l''eau.</p>', '<p>Carrots, leeks and potatoes cooked in water.</p>', '<p>Karotten, Lauch und Kartoffeln in Wasser gekocht.</p>', '<p>Zanahorias, puerros y patatas cocidos en agua.</p>', '<p>Carote, porri e patate cotti in acqua.</p>', '<p>Wortelen, prei en aardappelen in water gekookt.</p>'),
(205, 2, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Boire de l''eau', 'Drink water', 'Wasser trinken', 'Beber agua', 'Bere acqua', 'Water drinken', '<p>Remplacez les sodas par de l''eau.</p>', '<p>Replace sodas with water.</p>', '<p>Ersetzen Sie Limonaden durch Wasser.</p>', '<p>Sustituya los refrescos por agua.</p>', '<p>Sostituisci le bibite con acqua.</p>', '<p>Vervang frisdrank door water.</p>'),
(206, 2, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Le goûter', 'The snack', 'Der Snack', 'La merienda', 'La merenda', 'Het tussendoortje', '<p>Un fruit suffit pour tenir jusqu''au dîner.</p>', '<p>A piece of fruit is enough until dinner.</p>', '<p>Ein Stück Obst reicht bis zum Abendessen.</p>', '<p>Una fruta basta hasta la cena.</p>', '<p>Un frutto basta fino a cena.</p>', '<p>Een stuk fruit is genoeg tot het avondeten.</p>'),
(207, 2, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Les fibres', 'Fibre', 'Ballaststoffe', 'La fibra', 'Le fibre', 'Vezels', '<p>Les fibres aident à se sentir rassasié.</p>', '<p>Fibre helps you feel full.</p>', '<p>Ballaststoffe machen satt.</p>', '<p>La fibra ayuda a sentirse saciado.</p>', '<p>Le fibre aiutano a sentirsi sazi.</p>', '<p>Vezels helpen om een vol gevoel te krijgen.</p>'),
(208, 2, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Se peser', 'Weigh yourself', 'Sich wiegen', 'Pesarse', 'Pesarsi', 'Uzelf wegen', '<p>Une pesée par semaine, le matin, suffit.</p>', '<p>One weigh-in a week, in the morning, is enough.</p>', '<p>Einmal pro Woche morgens wiegen genügt.</p>', '<p>Un pesaje a la semana, por la mañana, basta.</p>', '<p>Una pesata a settimana, al mattino, basta.</p>', '<p>Eén keer per week ''s ochtends wegen is genoeg.</p>'),
(301, 3, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Respirer', 'Breathe', 'Atmen', 'Respirar', 'Respirare', 'Ademen', '<p>Inspirez lentement par le nez, expirez par la bouche.</p>', '<p>Breathe in slowly through the nose, out through the mouth.</p>', '<p>Langsam durch die Nase ein- und durch den Mund ausatmen.</p>', '<p>Inspire despacio por la nariz y espire por la boca.</p>', '<p>Inspira lentamente dal naso, espira dalla bocca.</p>', '<p>Adem langzaam in door de neus en uit door de mond.</p>'),
(302, 3, 'O', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Jeu', 'Quiz sommeil', 'Sleep quiz', 'Schlafquiz', 'Quiz del sueño', 'Quiz sonno', 'Slaapquiz', 'Testez vos connaissances sur le sommeil.', 'Test what you know about sleep.', 'Testen Sie Ihr Wissen über Schlaf.', 'Ponga a prueba lo que sabe sobre el sueño.', 'Metti alla prova ciò che sai sul sonno.', 'Test wat u weet over slaap.'),
(303, 3, 'O', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Illustration', 'Le rituel du soir', 'The evening routine', 'Das Abendritual', 'El ritual de la noche', 'Il rituale della sera', 'Het avondritueel', '<p>Éteignez les écrans une heure avant le coucher.</p>', '<p>Switch off screens an hour before bed.</p>', '<p>Bildschirme eine Stunde vor dem Schlafen ausschalten.</p>', '<p>Apague las pantallas una hora antes de acostarse.</p>', '<p>Spegni gli schermi un''ora prima di dormire.</p>', '<p>Zet schermen een uur voor het slapengaan uit.</p>'),
(304, 3, 'O', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Recette', 'Tisane du soir', 'Evening herbal tea', 'Abendtee', 'Infusión de la noche', 'Tisana della sera', 'Avondthee', '<p>Une infusion de verveine avant de dormir.</p>', '<p>A cup of verbena tea before sleeping.</p>', '<p>Ein Eisenkrauttee vor dem Schlafen.</p>', '<p>Una infusión de verbena antes de dormir.</p>', '<p>Un''infusione di verbena prima di dormire.</p>', '<p>Een kopje verbenathee voor het slapen.</p>'),
(305, 3, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Horaires réguliers', 'Regular hours', 'Regelmäßige Zeiten', 'Horarios regulares', 'Orari regolari', 'Vaste tijden', '<p>Couchez-vous et levez-vous à heures fixes.</p>', '<p>Go to bed and get up at set times.</p>', '<p>Zu festen Zeiten schlafen gehen und aufstehen.</p>', '<p>Acuéstese y levántese a horas fijas.</p>', '<p>Vai a letto e alzati a orari fissi.</p>', '<p>Ga op vaste tijden naar bed en sta op vaste tijden op.</p>'),
(306, 3, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'La sieste', 'The nap', 'Das Nickerchen', 'La siesta', 'Il pisolino', 'Het dutje', '<p>Une sieste de vingt minutes suffit.</p>', '<p>A twenty-minute nap is enough.</p>', '<p>Ein Nickerchen von zwanzig Minuten reicht.</p>', '<p>Una siesta de veinte minutos basta.</p>', '<p>Un pisolino di venti minuti basta.</p>', '<p>Een dutje van twintig minuten is genoeg.</p>'),
(307, 3, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Moins de café', 'Less coffee', 'Weniger Kaffee', 'Menos café', 'Meno caffè', 'Minder koffie', '<p>Évitez le café après seize heures.</p>', '<p>Avoid coffee after four in the afternoon.</p>', '<p>Kein Kaffee nach sechzehn Uhr.</p>', '<p>Evite el café después de las cuatro de la tarde.</p>', '<p>Evita il caffè dopo le sedici.</p>', '<p>Vermijd koffie na vier uur ''s middags.</p>'),
(308, 3, 'O', 'Conseil', 'Tip', 'Tipp', 'Consejo', 'Consiglio', 'Tip', 'Marcher dehors', 'Walk outside', 'Draußen gehen', 'Caminar al aire libre', 'Camminare all''aperto', 'Buiten wandelen', '<p>La lumière du jour aide à mieux dormir.</p>', '<p>Daylight helps you sleep better.</p>', '<p>Tageslicht hilft, besser zu schlafen.</p>', '<p>La luz del día ayuda a dormir mejor.</p>', '<p>La luce del giorno aiuta a dormire meglio.</p>', '<p>Daglicht helpt om beter te slapen.</p>');

-- type 1 = true/false; value 2 = correct, 1 = wrong
INSERT INTO game_questions (id_question, content_id, type, question_fr, question_en, question_de, question_es, question_it, question_nl) VALUES
(1, 3, 1, 'Il faut boire seulement quand on a soif.', 'You should only drink when thirsty.', 'Man sollte nur bei Durst trinken.', 'Solo hay que beber cuando se tiene sed.', 'Bisogna bere solo quando si ha sete.', 'Je moet alleen drinken als je dorst hebt.'),
(2, 3, 1, 'Un fruit contient des fibres.', 'A piece of fruit contains fibre.', 'Obst enthält Ballaststoffe.', 'Una fruta contiene fibra.', 'Un frutto contiene fibre.', 'Fruit bevat vezels.'),
(1, 102, 1, '10 000 pas font environ 7 km.', '10,000 steps are about 7 km.', '10.000 Schritte sind etwa 7 km.', '10.000 pasos son unos 7 km.', '10.000 passi sono circa 7 km.', '10.000 stappen zijn ongeveer 7 km.'),
(2, 102, 1, 'Marcher ne brûle pas de calories.', 'Walking burns no calories.', 'Gehen verbrennt keine Kalorien.', 'Caminar no quema calorías.', 'Camminare non brucia calorie.', 'Wandelen verbrandt geen calorieën.'),
(1, 202, 1, 'Sauter un repas fait maigrir.', 'Skipping a meal makes you lose weight.', 'Eine Mahlzeit auslassen macht schlank.', 'Saltarse una comida adelgaza.', 'Saltare un pasto fa dimagrire.', 'Een maaltijd overslaan doet afvallen.'),
(2, 202, 1, 'Les légumes sont peu caloriques.', 'Vegetables are low in calories.', 'Gemüse hat wenig Kalorien.', 'Las verduras tienen pocas calorías.', 'Le verdure hanno poche calorie.', 'Groenten bevatten weinig calorieën.'),
(1, 302, 1, 'Un adulte a besoin de 7 à 9 heures de sommeil.', 'An adult needs 7 to 9 hours of sleep.', 'Ein Erwachsener braucht 7 bis 9 Stunden Schlaf.', 'Un adulto necesita de 7 a 9 horas de sueño.', 'Un adulto ha bisogno di 7-9 ore di sonno.', 'Een volwassene heeft 7 tot 9 uur slaap nodig.'),
(2, 302, 1, 'Les écrans aident à s''endormir.', 'Screens help you fall asleep.', 'Bildschirme helfen beim Einschlafen.', 'Las pantallas ayudan a dormirse.', 'Gli schermi aiutano ad addormentarsi.', 'Schermen helpen bij het inslapen.');
INSERT INTO game_responses (id_response, question_id, content_id, value, response_fr, response_en, response_de, response_es, response_it, response_nl, comment_fr, comment_en, comment_de, comment_es, comment_it, comment_nl) VALUES
(1, 1, 3, 1, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'La soif est déjà un signe de manque d''eau.', 'Thirst is already a sign of lacking water.', 'Durst ist schon ein Zeichen von Wassermangel.', 'La sed ya es señal de falta de agua.', 'La sete è già un segno di carenza d''acqua.', 'Dorst is al een teken van vochttekort.'),
(2, 1, 3, 2, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'La soif est déjà un signe de manque d''eau.', 'Thirst is already a sign of lacking water.', 'Durst ist schon ein Zeichen von Wassermangel.', 'La sed ya es señal de falta de agua.', 'La sete è già un segno di carenza d''acqua.', 'Dorst is al een teken van vochttekort.'),
(1, 2, 3, 2, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'Les fruits sont riches en fibres.', 'Fruit is rich in fibre.', 'Obst ist reich an Ballaststoffen.', 'La fruta es rica en fibra.', 'La frutta è ricca di fibre.', 'Fruit is rijk aan vezels.'),
(2, 2, 3, 1, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'Les fruits sont riches en fibres.', 'Fruit is rich in fibre.', 'Obst ist reich an Ballaststoffen.', 'La fruta es rica en fibra.', 'La frutta è ricca di fibre.', 'Fruit is rijk aan vezels.'),
(1, 1, 102, 2, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'Un pas mesure environ 70 cm.', 'A step is about 70 cm long.', 'Ein Schritt ist etwa 70 cm lang.', 'Un paso mide unos 70 cm.', 'Un passo misura circa 70 cm.', 'Een stap is ongeveer 70 cm.'),
(2, 1, 102, 1, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'Un pas mesure environ 70 cm.', 'A step is about 70 cm long.', 'Ein Schritt ist etwa 70 cm lang.', 'Un paso mide unos 70 cm.', 'Un passo misura circa 70 cm.', 'Een stap is ongeveer 70 cm.'),
(1, 2, 102, 1, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'Toute activité brûle des calories.', 'Any activity burns calories.', 'Jede Bewegung verbrennt Kalorien.', 'Toda actividad quema calorías.', 'Ogni attività brucia calorie.', 'Elke activiteit verbrandt calorieën.'),
(2, 2, 102, 2, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'Toute activité brûle des calories.', 'Any activity burns calories.', 'Jede Bewegung verbrennt Kalorien.', 'Toda actividad quema calorías.', 'Ogni attività brucia calorie.', 'Elke activiteit verbrandt calorieën.'),
(1, 1, 202, 1, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'On compense souvent au repas suivant.', 'You often make up for it at the next meal.', 'Man gleicht es oft bei der nächsten Mahlzeit aus.', 'A menudo se compensa en la siguiente comida.', 'Spesso si compensa al pasto successivo.', 'Je compenseert het vaak bij de volgende maaltijd.'),
(2, 1, 202, 2, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'On compense souvent au repas suivant.', 'You often make up for it at the next meal.', 'Man gleicht es oft bei der nächsten Mahlzeit aus.', 'A menudo se compensa en la siguiente comida.', 'Spesso si compensa al pasto successivo.', 'Je compenseert het vaak bij de volgende maaltijd.'),
(1, 2, 202, 2, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'Ils apportent surtout eau et fibres.', 'They mostly bring water and fibre.', 'Sie liefern vor allem Wasser und Ballaststoffe.', 'Aportan sobre todo agua y fibra.', 'Apportano soprattutto acqua e fibre.', 'Ze leveren vooral water en vezels.'),
(2, 2, 202, 1, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'Ils apportent surtout eau et fibres.', 'They mostly bring water and fibre.', 'Sie liefern vor allem Wasser und Ballaststoffe.', 'Aportan sobre todo agua y fibra.', 'Apportano soprattutto acqua e fibre.', 'Ze leveren vooral water en vezels.'),
(1, 1, 302, 2, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'C''est la durée conseillée.', 'That is the advised amount.', 'Das ist die empfohlene Dauer.', 'Es la duración recomendada.', 'È la durata consigliata.', 'Dat is de aanbevolen duur.'),
(2, 1, 302, 1, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'C''est la durée conseillée.', 'That is the advised amount.', 'Das ist die empfohlene Dauer.', 'Es la duración recomendada.', 'È la durata consigliata.', 'Dat is de aanbevolen duur.'),
(1, 2, 302, 1, 'Vrai', 'True', 'Wahr', 'Verdadero', 'Vero', 'Waar', 'Leur lumière retarde l''endormissement.', 'Their light delays falling asleep.', 'Ihr Licht verzögert das Einschlafen.', 'Su luz retrasa el sueño.', 'La loro luce ritarda il sonno.', 'Hun licht vertraagt het inslapen.'),
(2, 2, 302, 2, 'Faux', 'False', 'Falsch', 'Falso', 'Falso', 'Onwaar', 'Leur lumière retarde l''endormissement.', 'Their light delays falling asleep.', 'Ihr Licht verzögert das Einschlafen.', 'Su luz retrasa el sueño.', 'La loro luce ritarda il sonno.', 'Hun licht vertraagt het inslapen.');

INSERT INTO premium_content (id_content, title_fr, title_en, title_de, title_es, title_it, title_nl, content_fr, content_en, content_de, content_es, content_it, content_nl) VALUES
(1, 'Qu''apporte l''offre premium ?', 'What does premium offer?', 'Was bietet Premium?', '¿Qué ofrece premium?', 'Cosa offre premium?', 'Wat biedt premium?', 'Un programme de coaching et des conseils chaque semaine.', 'A coaching programme and tips every week.', 'Ein Coaching-Programm und wöchentliche Tipps.', 'Un programa de coaching y consejos cada semana.', 'Un programma di coaching e consigli ogni settimana.', 'Een coachingprogramma en elke week tips.'),
(2, 'Combien de temps dure l''abonnement ?', 'How long does the subscription last?', 'Wie lange läuft das Abo?', '¿Cuánto dura la suscripción?', 'Quanto dura l''abbonamento?', 'Hoe lang loopt het abonnement?', 'Trois mois à partir de la souscription.', 'Three months from the day you subscribe.', 'Drei Monate ab Abschluss.', 'Tres meses desde la suscripción.', 'Tre mesi dalla sottoscrizione.', 'Drie maanden vanaf de inschrijving.'),
(3, 'Mes données sont-elles conservées ?', 'Is my data kept?', 'Bleiben meine Daten erhalten?', '¿Se conservan mis datos?', 'I miei dati vengono conservati?', 'Blijven mijn gegevens bewaard?', 'Oui, toutes vos mesures restent dans votre compte.', 'Yes, all your measurements stay in your account.', 'Ja, alle Messwerte bleiben in Ihrem Konto.', 'Sí, todas sus medidas permanecen en su cuenta.', 'Sì, tutte le misure restano nel tuo account.', 'Ja, al uw metingen blijven in uw account.');

-- id_bt / old_id_bt: the name the Bluetooth device reports
INSERT INTO categoryProducts (id_categoryProducts, name_fr, name_en, name_de, name_es, name_it, name_nl) VALUES
(1, 'Pèse-personnes', 'Body scales', 'Personenwaagen', 'Básculas', 'Bilance pesapersone', 'Personenweegschalen'),
(2, 'Tensiomètres', 'Blood pressure monitors', 'Blutdruckmessgeräte', 'Tensiómetros', 'Misuratori di pressione', 'Bloeddrukmeters'),
(3, 'Bracelets d''activité', 'Activity trackers', 'Aktivitätstracker', 'Pulseras de actividad', 'Braccialetti fitness', 'Activiteitstrackers'),
(4, 'Balances de cuisine', 'Kitchen scales', 'Küchenwaagen', 'Básculas de cocina', 'Bilance da cucina', 'Keukenweegschalen');
INSERT INTO products (id, reference, category, id_bt, old_id_bt, name_fr, name_en, name_de, name_es, name_it, name_nl, summary_fr, summary_en, summary_de, summary_es, summary_it, summary_nl, specs_fr, specs_en, specs_de, specs_es, specs_it, specs_nl) VALUES
(1, 'SC13220', 1, '13220', '13654', 'Balance impédancemètre 8', 'Body composition scale 8', 'Körperanalysewaage 8', 'Báscula de composición corporal 8', 'Bilancia impedenziometrica 8', 'Lichaamsanalyseweegschaal 8', 'Poids, masse grasse, muscle, eau et os pour 8 utilisateurs.', 'Weight, body fat, muscle, water and bone for 8 users.', 'Gewicht, Fett, Muskeln, Wasser und Knochen für 8 Nutzer.', 'Peso, grasa, músculo, agua y hueso para 8 usuarios.', 'Peso, grasso, muscoli, acqua e ossa per 8 utenti.', 'Gewicht, vet, spieren, water en botten voor 8 gebruikers.', 'Portée 180 kg - Bluetooth', 'Capacity 180 kg - Bluetooth', 'Tragkraft 180 kg - Bluetooth', 'Capacidad 180 kg - Bluetooth', 'Portata 180 kg - Bluetooth', 'Draagvermogen 180 kg - Bluetooth'),
(2, 'SC13655', 1, '13655', '13760', 'Balance impédancemètre 8+', 'Body composition scale 8+', 'Körperanalysewaage 8+', 'Báscula de composición corporal 8+', 'Bilancia impedenziometrica 8+', 'Lichaamsanalyseweegschaal 8+', 'Poids, masse grasse, muscle, eau et os pour 8 utilisateurs.', 'Weight, body fat, muscle, water and bone for 8 users.', 'Gewicht, Fett, Muskeln, Wasser und Knochen für 8 Nutzer.', 'Peso, grasa, músculo, agua y hueso para 8 usuarios.', 'Peso, grasso, muscoli, acqua e ossa per 8 utenti.', 'Gewicht, vet, spieren, water en botten voor 8 gebruikers.', 'Portée 180 kg, verre - Bluetooth', 'Capacity 180 kg, glass - Bluetooth', 'Tragkraft 180 kg, Glas - Bluetooth', 'Capacidad 180 kg, vidrio - Bluetooth', 'Portata 180 kg, vetro - Bluetooth', 'Draagvermogen 180 kg, glas - Bluetooth'),
(3, 'SC13894', 1, '13894', NULL, 'Balance impédancemètre XL', 'Body composition scale XL', 'Körperanalysewaage XL', 'Báscula de composición corporal XL', 'Bilancia impedenziometrica XL', 'Lichaamsanalyseweegschaal XL', 'Poids, masse grasse, muscle, eau et os pour 8 utilisateurs.', 'Weight, body fat, muscle, water and bone for 8 users.', 'Gewicht, Fett, Muskeln, Wasser und Knochen für 8 Nutzer.', 'Peso, grasa, músculo, agua y hueso para 8 usuarios.', 'Peso, grasso, muscoli, acqua e ossa per 8 utenti.', 'Gewicht, vet, spieren, water en botten voor 8 gebruikers.', 'Portée 200 kg - Bluetooth', 'Capacity 200 kg - Bluetooth', 'Tragkraft 200 kg - Bluetooth', 'Capacidad 200 kg - Bluetooth', 'Portata 200 kg - Bluetooth', 'Draagvermogen 200 kg - Bluetooth'),
(4, 'BP805', 2, '805A0', NULL, 'Tensiomètre bras', 'Upper arm blood pressure monitor', 'Oberarm-Blutdruckmessgerät', 'Tensiómetro de brazo', 'Misuratore di pressione da braccio', 'Bloeddrukmeter bovenarm', 'Tension et pouls mesurés au bras.', 'Blood pressure and pulse measured at the arm.', 'Blutdruck und Puls am Oberarm gemessen.', 'Tensión y pulso medidos en el brazo.', 'Pressione e polso misurati al braccio.', 'Bloeddruk en hartslag gemeten aan de arm.', 'Brassard 22-42 cm - Bluetooth', 'Cuff 22-42 cm - Bluetooth', 'Manschette 22-42 cm - Bluetooth', 'Brazalete 22-42 cm - Bluetooth', 'Bracciale 22-42 cm - Bluetooth', 'Manchet 22-42 cm - Bluetooth'),
(5, 'CTW41329BK', 3, '405A0', NULL, 'Bracelet d''activité', 'Activity band', 'Aktivitätsarmband', 'Pulsera de actividad', 'Braccialetto attività', 'Activiteitsarmband', 'Pas, distance, calories, sommeil et réveil par vibration.', 'Steps, distance, calories, sleep and vibrating alarm.', 'Schritte, Distanz, Kalorien, Schlaf und Vibrationswecker.', 'Pasos, distancia, calorías, sueño y alarma por vibración.', 'Passi, distanza, calorie, sonno e sveglia a vibrazione.', 'Stappen, afstand, calorieën, slaap en trilalarm.', 'Écran OLED, noir - Bluetooth', 'OLED display, black - Bluetooth', 'OLED-Anzeige, schwarz - Bluetooth', 'Pantalla OLED, negro - Bluetooth', 'Display OLED, nero - Bluetooth', 'OLED-scherm, zwart - Bluetooth'),
(6, 'CT42332BK', 3, '402A0', NULL, 'Podomètre', 'Pedometer', 'Schrittzähler', 'Podómetro', 'Contapassi', 'Stappenteller', 'Pas, distance et calories de la journée.', 'Daily steps, distance and calories.', 'Tägliche Schritte, Distanz und Kalorien.', 'Pasos, distancia y calorías del día.', 'Passi, distanza e calorie del giorno.', 'Dagelijkse stappen, afstand en calorieën.', 'Clip, noir - Bluetooth', 'Clip, black - Bluetooth', 'Clip, schwarz - Bluetooth', 'Clip, negro - Bluetooth', 'Clip, nero - Bluetooth', 'Clip, zwart - Bluetooth'),
(7, 'KS901', 4, '901A0', NULL, 'Balance de cuisine', 'Kitchen scale', 'Küchenwaage', 'Báscula de cocina', 'Bilancia da cucina', 'Keukenweegschaal', 'Pèse les aliments et calcule leurs valeurs nutritives.', 'Weighs food and works out its nutrients.', 'Wiegt Lebensmittel und berechnet Nährwerte.', 'Pesa los alimentos y calcula sus nutrientes.', 'Pesa gli alimenti e calcola i nutrienti.', 'Weegt voedsel en berekent de voedingswaarden.', 'Portée 5 kg, précision 1 g - Bluetooth', 'Capacity 5 kg, 1 g steps - Bluetooth', 'Tragkraft 5 kg, 1 g genau - Bluetooth', 'Capacidad 5 kg, precisión 1 g - Bluetooth', 'Portata 5 kg, precisione 1 g - Bluetooth', 'Draagvermogen 5 kg, 1 g nauwkeurig - Bluetooth');

-- per 100 g: energie in kcal, sodium in mg, the rest in g; solid 0 = drinks
INSERT INTO ciqual_fr (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Fruits', 'Pomme', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Fruits', 'Banane', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Fruits', 'Orange', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Légumes', 'Carotte crue', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Légumes', 'Tomate', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Légumes', 'Haricots verts cuits', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Pains et céréales', 'Baguette', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Pains et céréales', 'Riz blanc cuit', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Pains et céréales', 'Pâtes cuites', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Viandes, œufs, poissons', 'Poulet rôti', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Viandes, œufs, poissons', 'Œuf dur', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Viandes, œufs, poissons', 'Saumon cuit', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Boissons', 'Eau', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Boissons', 'Jus d''orange', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Boissons', 'Lait demi-écrémé', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Boissons', 'Café noir', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
INSERT INTO ciqual_en (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Fruit', 'Apple', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Fruit', 'Banana', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Fruit', 'Orange', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Vegetables', 'Raw carrot', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Vegetables', 'Tomato', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Vegetables', 'Cooked green beans', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Bread and cereals', 'Baguette', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Bread and cereals', 'Cooked white rice', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Bread and cereals', 'Cooked pasta', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Meat, eggs, fish', 'Roast chicken', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Meat, eggs, fish', 'Hard-boiled egg', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Meat, eggs, fish', 'Cooked salmon', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Drinks', 'Water', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Drinks', 'Orange juice', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Drinks', 'Semi-skimmed milk', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Drinks', 'Black coffee', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
INSERT INTO ciqual_de (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Obst', 'Apfel', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Obst', 'Banane', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Obst', 'Orange', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Gemüse', 'Rohe Karotte', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Gemüse', 'Tomate', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Gemüse', 'Gekochte grüne Bohnen', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Brot und Getreide', 'Baguette', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Brot und Getreide', 'Gekochter weißer Reis', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Brot und Getreide', 'Gekochte Nudeln', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Fleisch, Eier, Fisch', 'Brathähnchen', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Fleisch, Eier, Fisch', 'Hartgekochtes Ei', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Fleisch, Eier, Fisch', 'Gekochter Lachs', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Getränke', 'Wasser', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Getränke', 'Orangensaft', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Getränke', 'Fettarme Milch', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Getränke', 'Schwarzer Kaffee', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
INSERT INTO ciqual_es (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Frutas', 'Manzana', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Frutas', 'Plátano', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Frutas', 'Naranja', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Verduras', 'Zanahoria cruda', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Verduras', 'Tomate', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Verduras', 'Judías verdes cocidas', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Pan y cereales', 'Barra de pan', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Pan y cereales', 'Arroz blanco cocido', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Pan y cereales', 'Pasta cocida', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Carne, huevos, pescado', 'Pollo asado', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Carne, huevos, pescado', 'Huevo duro', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Carne, huevos, pescado', 'Salmón cocido', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Bebidas', 'Agua', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Bebidas', 'Zumo de naranja', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Bebidas', 'Leche semidesnatada', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Bebidas', 'Café solo', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
INSERT INTO ciqual_it (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Frutta', 'Mela', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Frutta', 'Banana', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Frutta', 'Arancia', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Verdure', 'Carota cruda', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Verdure', 'Pomodoro', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Verdure', 'Fagiolini cotti', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Pane e cereali', 'Baguette', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Pane e cereali', 'Riso bianco cotto', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Pane e cereali', 'Pasta cotta', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Carne, uova, pesce', 'Pollo arrosto', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Carne, uova, pesce', 'Uovo sodo', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Carne, uova, pesce', 'Salmone cotto', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Bevande', 'Acqua', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Bevande', 'Succo d''arancia', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Bevande', 'Latte parzialmente scremato', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Bevande', 'Caffè nero', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
INSERT INTO ciqual_nl (origgpcd, origgpfr, origfdnm, solid, energie, proteines, glucides, lipides, fibres, sodium) VALUES
('01', 'Fruit', 'Appel', 1, 52, 0.3, 11.6, 0.2, 2.4, 1),
('01', 'Fruit', 'Banaan', 1, 90, 1.1, 20.5, 0.3, 2.6, 1),
('01', 'Fruit', 'Sinaasappel', 1, 46, 0.9, 9.0, 0.1, 2.2, 1),
('02', 'Groenten', 'Rauwe wortel', 1, 36, 0.8, 6.6, 0.3, 2.7, 40),
('02', 'Groenten', 'Tomaat', 1, 19, 0.9, 2.9, 0.3, 1.2, 5),
('02', 'Groenten', 'Gekookte sperziebonen', 1, 29, 1.8, 3.6, 0.2, 3.0, 3),
('03', 'Brood en granen', 'Stokbrood', 1, 272, 9.0, 55.0, 1.4, 2.9, 560),
('03', 'Brood en granen', 'Gekookte witte rijst', 1, 130, 2.7, 28.0, 0.3, 0.4, 1),
('03', 'Brood en granen', 'Gekookte pasta', 1, 131, 5.0, 25.0, 1.1, 1.8, 1),
('04', 'Vlees, eieren, vis', 'Gebraden kip', 1, 170, 27.0, 0.0, 7.0, 0.0, 80),
('04', 'Vlees, eieren, vis', 'Hardgekookt ei', 1, 145, 12.5, 0.5, 10.5, 0.0, 140),
('04', 'Vlees, eieren, vis', 'Gekookte zalm', 1, 200, 25.0, 0.0, 11.0, 0.0, 60),
('10', 'Dranken', 'Water', 0, 0, 0.0, 0.0, 0.0, 0.0, 2),
('10', 'Dranken', 'Sinaasappelsap', 0, 45, 0.7, 10.0, 0.2, 0.2, 1),
('10', 'Dranken', 'Halfvolle melk', 0, 46, 3.3, 4.8, 1.6, 0.0, 44),
('10', 'Dranken', 'Zwarte koffie', 0, 2, 0.1, 0.3, 0.0, 0.0, 2);
