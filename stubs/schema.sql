-- Stand-in tourism database: the tables and columns that Manager, Database and the screens
-- query, with a few rows for every type. The data server builds database.sqlite from this file.
-- Every feed_id is unique across tables; partners.source_id names the item a partner stands for.

CREATE TABLE partners (id INTEGER PRIMARY KEY, feed_id TEXT, source_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT,
    thumbnail_url TEXT, mapgate_label TEXT, lat TEXT, lng TEXT, partner_type TEXT, partner_category_label TEXT, street TEXT, zip TEXT,
    city TEXT, tel TEXT, fax TEXT, internet TEXT, email TEXT, vcity_url TEXT, teaser TEXT, classification_label TEXT);
INSERT INTO partners VALUES
 (101, '101', '1001', 'Le Bateau Gourmand', '<p>Restaurant au bord du lac.</p>', 'Restaurant au bord du lac.', 'http://images.tourism.example/partners/101/logo.png', 'Restaurant', '46.8495', '6.8462', '10', 'Restauration', 'Rue du Port 2', '1470', 'Estavayer-le-Lac', '026 663 10 01', '026 663 10 02', 'www.tourism.example/bateau', 'bateau@tourism.example', 'http://panorama.tours.example/front/city/show?id=63&scene_id=101', 'Poissons du lac', '3 étoiles'),
 (102, '102', '1201', 'Hôtel du Château', '<p>Hôtel historique.</p>', 'Hôtel historique.', 'http://images.tourism.example/partners/102/logo.png', 'Hôtel', '46.8502', '6.8470', '10', 'Hébergement', 'Rue du Château 5', '1470', 'Estavayer-le-Lac', '026 663 12 01', '', 'www.tourism.example/chateau', 'chateau@tourism.example', '', 'Vue sur le lac', '4 étoiles'),
 (103, '103', '1002', 'Pizzeria du Lac', '<p>Pizzas au feu de bois.</p>', 'Pizzas au feu de bois.', 'http://images.tourism.example/partners/103/logo.png', 'Restaurant', '46.9190', '6.9650', '20', 'Restauration', 'Route du Lac 8', '1568', 'Portalban', '026 677 10 02', '', 'www.tourism.example/pizzeria', 'pizzeria@tourism.example', '', '', ''),
 (104, '104', '1401', 'Boulangerie Broye', '<p>Pains et pâtisseries.</p>', 'Pains et pâtisseries.', 'http://images.tourism.example/partners/104/logo.png', 'Commerce', '46.8200', '6.9380', '30', 'Alimentation', 'Grand-Rue 12', '1530', 'Payerne', '026 660 14 01', '', 'www.tourism.example/boulangerie', 'boulangerie@tourism.example', '', '', ''),
 (105, '105', '', 'Librairie du Bourg', '<p>Livres et cartes.</p>', 'Livres et cartes.', 'http://images.tourism.example/partners/105/logo.png', 'Commerce', '46.8510', '6.8480', NULL, 'Librairie', 'Rue du Bourg 3', '1470', 'Estavayer-le-Lac', '026 663 15 01', '', '', 'librairie@tourism.example', '', '', ''),
 (106, '106', '', 'Fromagerie de Cheyres', '<p>Fromages de la région.</p>', 'Fromages de la région.', 'http://images.tourism.example/partners/106/logo.png', 'Commerce', '', '', NULL, 'Alimentation', NULL, '1468', 'Cheyres', '026 663 16 01', '', '', '', '', '', '');

CREATE TABLE media (id TEXT, url TEXT);
INSERT INTO media VALUES
 ('101', 'http://images.tourism.example/media/101/1.jpg'),
 ('101', 'http://images.tourism.example/media/101/2.jpg'),
 ('101', 'http://images.tourism.example/media/101/200x200.png'),
 ('102', 'http://images.tourism.example/media/102/1.jpg'),
 ('2001', 'http://images.tourism.example/media/2001/1.jpg');

CREATE TABLE restauration (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, street TEXT, zip TEXT, city TEXT, tel TEXT, fax TEXT,
    email TEXT, internet TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT, lat TEXT, lng TEXT,
    restauration_type INTEGER, opening_time TEXT, weekly_closing_day TEXT, flatware_number TEXT, vcity_url TEXT);
INSERT INTO restauration VALUES
 (1, '1001', 'Le Bateau Gourmand', 'Rue du Port 2', '1470', 'Estavayer-le-Lac', '026 663 10 01', '026 663 10 02', 'bateau@tourism.example', 'www.tourism.example/bateau', '<p>Cuisine du lac.</p>', 'Cuisine du lac.', 'http://images.tourism.example/restauration/1001.jpg', '46.8495', '6.8462', 1, '11h - 23h', 'Lundi', '60', ''),
 (2, '1002', 'Pizzeria du Lac', 'Route du Lac 8', '1568', 'Portalban', '026 677 10 02', '', 'pizzeria@tourism.example', '', '<p>Pizzas.</p>', 'Pizzas.', 'http://images.tourism.example/restauration/1002.jpg', '46.9190', '6.9650', 2, '18h - 23h', 'Mardi', '40', ''),
 (3, '1003', 'Café de la Gare', '', '1530', 'Payerne', '026 660 10 03', '', '', '', '<p>Café.</p>', 'Café.', 'http://images.tourism.example/restauration/1003.jpg', '46.8205', '6.9370', 3, '6h - 20h', 'Dimanche', '30', ''),
 (4, '1004', 'Auberge des Champs', 'Route de Murist 1', '1489', 'Murist', '026 665 10 04', '', '', '', '<p>Auberge.</p>', 'Auberge.', 'http://images.tourism.example/restauration/1004.jpg', '', '', 1, '', '', '', '');
CREATE TABLE restauration_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO restauration_type VALUES (1, 'Cuisine régionale'), (2, 'Pizzeria'), (3, 'Café');
CREATE TABLE restauration_services (id INTEGER PRIMARY KEY, service_label TEXT);
INSERT INTO restauration_services VALUES (1, 'Terrasse'), (2, 'Parking'), (3, 'Accès handicapés');
CREATE TABLE restauration_restaurationservice (restauration_id TEXT, restaurationservice_id INTEGER);
INSERT INTO restauration_restaurationservice VALUES ('1001', 1), ('1001', 2), ('1002', 3);

CREATE TABLE trails (id INTEGER PRIMARY KEY, feed_id TEXT, name TEXT, sum_up TEXT, picture TEXT, activity_label TEXT, lat TEXT, lng TEXT,
    real_distance TEXT, down_hill TEXT, duration_m TEXT, up_hill TEXT, alti_max TEXT, alti_min TEXT, difficulty_label TEXT);
INSERT INTO trails VALUES
 (1, '3001', 'Tour du lac', 'Balade le long des rives.', 'http://images.tourism.example/trails/3001.jpg', 'Randonnée', '46.8500', '6.8450', '12000', '150', '180', '150', '520', '430', 'Facile'),
 (2, '3002', 'Forêt de la Broye', 'Circuit en forêt.', 'http://images.tourism.example/trails/3002.jpg', 'VTT', '46.8300', '6.9000', '25000', '400', '120', '400', '700', '450', 'Moyen');

CREATE TABLE destination (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, thumbnail_url TEXT, destination_type INTEGER,
    lat TEXT, lng TEXT, city TEXT, street TEXT, zip TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT);
INSERT INTO destination VALUES
 (1, '4001', 'Château de Chenaux', 'Château du XIIIe siècle.', 'http://images.tourism.example/destination/4001.jpg', 1, '46.8508', '6.8465', 'Estavayer-le-Lac', 'Place du Château', '1470', '026 663 40 01', '', '', 'www.tourism.example/chenaux', ''),
 (2, '4002', 'Abbatiale de Payerne', 'Église romane.', 'http://images.tourism.example/destination/4002.jpg', 1, '46.8210', '6.9390', 'Payerne', 'Place du Marché', '1530', '', '', '', '', ''),
 (3, '4003', 'Plage de Cheyres', 'Plage de sable.', 'http://images.tourism.example/destination/4003.jpg', 2, '46.8150', '6.7850', 'Cheyres', '', '1468', '', '', '', '', '');
CREATE TABLE destination_type (id INTEGER PRIMARY KEY, label TEXT, type_title TEXT);
INSERT INTO destination_type VALUES (1, 'Patrimoine', 'A'), (2, 'Nature', 'B');

CREATE TABLE service (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT,
    service_type INTEGER, lat TEXT, lng TEXT, city TEXT, street TEXT, street_nb TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT);
INSERT INTO service VALUES
 (1, '5001', 'Office du tourisme', '<p>Informations.</p>', 'Informations.', 'http://images.tourism.example/service/5001.jpg', 1, '46.8500', '6.8470', 'Estavayer-le-Lac', 'Rue de l''Hôtel-de-Ville', '16', '026 663 12 37', '', 'info@tourism.example', 'www.tourism.example', ''),
 (2, '5002', 'Pharmacie de Payerne', '<p>Pharmacie.</p>', 'Pharmacie.', 'http://images.tourism.example/service/5002.jpg', 2, '46.8208', '6.9385', 'Payerne', 'Grand-Rue', '20', '026 660 50 02', '', '', '', '');
CREATE TABLE service_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO service_type VALUES (1, 'Information'), (2, 'Santé');

CREATE TABLE activite (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT,
    activite_type INTEGER, lat TEXT, lng TEXT, city TEXT, street TEXT, street_nb TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT);
INSERT INTO activite VALUES
 (1, '6001', 'Ski nautique', '<p>Sur le lac.</p>', 'Sur le lac.', 'http://images.tourism.example/activite/6001.jpg', 1, '46.8490', '6.8440', 'Estavayer-le-Lac', 'Route du Port', '1', '026 663 60 01', '', '', 'www.tourism.example/ski', ''),
 (2, '6002', 'Golf de Payerne', '<p>Parcours 18 trous.</p>', 'Parcours 18 trous.', 'http://images.tourism.example/activite/6002.jpg', 2, '46.8250', '6.9300', 'Payerne', 'Route du Golf', '4', '026 660 60 02', '', '', '', '');
CREATE TABLE activite_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO activite_type VALUES (1, 'Sports nautiques'), (2, 'Golf');

CREATE TABLE hebergement (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, street TEXT, zip TEXT, city TEXT, tel TEXT, fax TEXT,
    email TEXT, internet TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT, hebergement_type INTEGER, lat TEXT, lng TEXT,
    teaser TEXT, classification_label TEXT, vcity_url TEXT);
INSERT INTO hebergement VALUES
 (1, '1201', 'Hôtel du Château', 'Rue du Château 5', '1470', 'Estavayer-le-Lac', '026 663 12 01', '', 'chateau@tourism.example', 'www.tourism.example/chateau', '<p>Hôtel.</p>', 'Hôtel.', 'http://images.tourism.example/hebergement/1201.jpg', 1, '46.8502', '6.8470', 'Vue sur le lac', '4 étoiles', ''),
 (2, '1202', 'Camping de Cheyres', 'Route du Camping', '1468', 'Cheyres', '026 663 12 02', '', '', '', '<p>Camping.</p>', 'Camping.', 'http://images.tourism.example/hebergement/1202.jpg', 2, '46.8140', '6.7860', 'Au bord du lac', '', '');
CREATE TABLE hebergement_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO hebergement_type VALUES (1, 'Hôtel'), (2, 'Camping');
CREATE TABLE hebergement_services (id INTEGER PRIMARY KEY, service_label TEXT);
INSERT INTO hebergement_services VALUES (1, 'Wifi'), (2, 'Piscine');
CREATE TABLE hebergement_hebergementservice (hebergement_id TEXT, hebergementservice_id INTEGER);
INSERT INTO hebergement_hebergementservice VALUES ('1201', 1), ('1201', 2);

CREATE TABLE manifestations (id INTEGER PRIMARY KEY, feed_id TEXT, titre TEXT, description TEXT, description_nohtml TEXT, picture TEXT,
    category_label TEXT, lat TEXT, lng TEXT, date_from TEXT, date_to TEXT, time_from TEXT, price_from TEXT, contact_company TEXT,
    city TEXT, zip TEXT, street TEXT, contact_phone TEXT, contact_fax TEXT, contact_email TEXT, contact_url TEXT);
INSERT INTO manifestations VALUES
 (1, '7001', 'Fête du lac', '<p>Feux d''artifice.</p>', 'Feux d''artifice.', 'http://images.tourism.example/manifestations/7001.jpg', 'Fête', '46.8497', '6.8460', date('now', '+20 days'), date('now', '+30 days'), '18:00', 'Entrée libre', 'Société de développement', 'Estavayer-le-Lac', '1470', 'Port', '026 663 70 01', '', 'fete@tourism.example', 'www.tourism.example/fete'),
 (2, '7002', 'Marché de Payerne', '<p>Marché hebdomadaire.</p>', 'Marché hebdomadaire.', 'http://images.tourism.example/manifestations/7002.jpg', 'Marché', '46.8212', '6.9382', date('now', '+5 days'), date('now', '+5 days'), '08:00', NULL, NULL, 'Payerne', '1530', 'Place du Marché', '', '', '', ''),
 (3, '7003', 'Concert de printemps', '<p>Concert.</p>', 'Concert.', 'http://images.tourism.example/manifestations/7003.jpg', 'Musique', '46.9185', '6.9640', '2020-04-01', '2020-04-02', '20:00', '20 CHF', NULL, 'Portalban', '1568', '', '', '', '', '');

CREATE TABLE transport (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT,
    type_id INTEGER, lat TEXT, lng TEXT, city TEXT, street TEXT, zip TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT,
    opening_period TEXT);
INSERT INTO transport VALUES
 (1, '8001', 'Gare d''Estavayer', '<p>Trains régionaux.</p>', 'Trains régionaux.', 'http://images.tourism.example/transport/8001.jpg', 1, '46.8470', '6.8480', 'Estavayer-le-Lac', 'Avenue de la Gare', '1470', '', '', '', '', '', 'Toute l''année'),
 (2, '8002', 'Débarcadère de Portalban', '<p>Bateaux.</p>', 'Bateaux.', 'http://images.tourism.example/transport/8002.jpg', 2, '46.9200', '6.9660', 'Portalban', 'Port', '1568', '', '', '', '', '', 'Avril à octobre');
CREATE TABLE transport_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO transport_type VALUES (1, 'Train'), (2, 'Bateau');

CREATE TABLE news (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT,
    type INTEGER, lat TEXT, lng TEXT, city TEXT, street TEXT, zip TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT,
    partner_type TEXT);
INSERT INTO news VALUES
 (1, '9001', 'Nouvelle plage', '<p>La plage est ouverte.</p>', 'La plage est ouverte.', '', 1, '', '', 'estavayer-le-lac', '', '', '', '', '', '', '', NULL),
 (2, '9002', 'Travaux au port', '<p>Travaux en cours.</p>', 'Travaux en cours.', '', 2, '', '', 'Portalban', '', '', '', '', '', '', '', NULL);
CREATE TABLE news_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO news_type VALUES (1, 'Loisirs'), (2, 'Travaux');

CREATE TABLE webcam (id INTEGER PRIMARY KEY, feed_id TEXT, name_1 TEXT, description TEXT, description_nohtml TEXT, thumbnail_url TEXT,
    type INTEGER, lat TEXT, lng TEXT, city TEXT, street TEXT, zip TEXT, tel TEXT, fax TEXT, email TEXT, internet TEXT, vcity_url TEXT,
    partner_type TEXT);
INSERT INTO webcam VALUES
 (1, '9101', 'Webcam du port', '<p>Vue du port.</p>', 'Vue du port.', 'http://images.tourism.example/webcam/9101.jpg', 1, '46.8496', '6.8455', 'Estavayer-le-Lac', '', '', '', '', '', 'http://www.tourism.example/webcam/port', '', NULL);
CREATE TABLE webcam_type (id INTEGER PRIMARY KEY, label TEXT);
INSERT INTO webcam_type VALUES (1, 'Lac');
