-- 光伏、储能、能效电站监控系统 数据库结构 (MariaDB)
-- 时间字段均为毫秒时间戳

DROP TABLE IF EXISTS sys_org, sys_screen, sys_config, sys_user, sys_user_role, sys_user_plant,
  sys_personal_set, sys_address, sys_power_price, sys_power_price_detail, sys_weather,
  plant_info, plant_type_a, plant_type_b, coll_device, coll_json_dev_set, coll_signal_label,
  device_type, device_detail_string_inverter, data_central_inverter, data_string_inverter,
  data_env_monitor, data_pcs, data_electric_meter, inventer_storage_data, energy_storage_data,
  electric_storage_data, elec_factor_table, elec_cap_dec;

CREATE TABLE sys_org (
  id INT AUTO_INCREMENT PRIMARY KEY,
  father_id INT NOT NULL DEFAULT 0,
  org_name VARCHAR(100),
  org_code VARCHAR(50),
  org_type VARCHAR(10),
  control_name VARCHAR(50), control_num VARCHAR(50),
  business_name VARCHAR(50), business_num VARCHAR(50),
  service_name VARCHAR(50), service_num VARCHAR(50),
  role_name VARCHAR(50), role_num VARCHAR(50),
  system_logo VARCHAR(255), system_name VARCHAR(100),
  screen_logo VARCHAR(255), screen_name VARCHAR(100),
  org_desc VARCHAR(1000), org_photo VARCHAR(255), propaganda_photo VARCHAR(1000)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_screen (
  id INT AUTO_INCREMENT PRIMARY KEY,
  org_id INT NOT NULL,
  plant_automatic_calculation VARCHAR(2),
  plant_artificial_capacity DOUBLE,
  capacity_unit VARCHAR(10),
  screen_logo VARCHAR(255), system_logo VARCHAR(255), system_name VARCHAR(100),
  qr_code VARCHAR(255)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_config (
  id INT AUTO_INCREMENT PRIMARY KEY,
  domain_name VARCHAR(255) NOT NULL,
  login_photo VARCHAR(1000), login_logo VARCHAR(255), system_name VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_user (
  id INT AUTO_INCREMENT PRIMARY KEY,
  login_id VARCHAR(50), password VARCHAR(100), user_name VARCHAR(50), gender VARCHAR(2),
  user_tel VARCHAR(20), email VARCHAR(100), org_id INT,
  user_type VARCHAR(2), user_status VARCHAR(2), user_valid VARCHAR(2),
  pinyin_search VARCHAR(200), icon_url VARCHAR(255),
  create_time BIGINT, last_modify_time BIGINT, last_modify_user INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_user_role (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL, role_id INT NOT NULL, create_time BIGINT, create_user INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_user_plant (
  id INT AUTO_INCREMENT PRIMARY KEY,
  user_id INT NOT NULL, plant_id INT NOT NULL, create_time BIGINT, create_user INT
) DEFAULT CHARSET=utf8mb4;

-- 个人设置: type 1 分配给组织的电站, 3 报表电站, 4 历史电站, 5 历史逆变器, 6 历史字段, 7 历史[开始,结束,区域]
CREATE TABLE sys_personal_set (
  id INT AUTO_INCREMENT PRIMARY KEY,
  belong_id VARCHAR(20) NOT NULL, type INT NOT NULL, object_id VARCHAR(255), create_time BIGINT
) DEFAULT CHARSET=utf8mb4;

-- 电站行政区划: level 1 省(father_id 0) ... level 4; level 0 为全国根节点
CREATE TABLE sys_address (
  id INT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT, area_name VARCHAR(100), location_x VARCHAR(30), location_y VARCHAR(30),
  father_id INT, level INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_power_price (
  id INT AUTO_INCREMENT PRIMARY KEY,
  price_name VARCHAR(100), plant_type VARCHAR(2), create_time BIGINT
) DEFAULT CHARSET=utf8mb4;

-- price_type 1 尖 2 峰 3 平 4 谷
CREATE TABLE sys_power_price_detail (
  id INT AUTO_INCREMENT PRIMARY KEY,
  price_id INT NOT NULL, price_type INT, pos_price DOUBLE, neg_price DOUBLE,
  start_time VARCHAR(10), end_time VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE sys_weather (
  id INT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT NOT NULL, data_time BIGINT, weather VARCHAR(50), day_picture_url VARCHAR(255),
  wind VARCHAR(50), temperature VARCHAR(30), current_temperature VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE plant_type_a (id INT PRIMARY KEY, type_name VARCHAR(50)) DEFAULT CHARSET=utf8mb4;
CREATE TABLE plant_type_b (id INT PRIMARY KEY, type_name VARCHAR(50)) DEFAULT CHARSET=utf8mb4;

-- loaction: "经度,纬度"
CREATE TABLE plant_info (
  id INT AUTO_INCREMENT PRIMARY KEY,
  plant_name VARCHAR(100), pinyin_search VARCHAR(100),
  grid_connected_date BIGINT, capacity DOUBLE, unit VARCHAR(10), capacity_base DOUBLE,
  plant_type_a INT, plant_type_b INT,
  plant_addr VARCHAR(255), loaction VARCHAR(60), plant_full_address VARCHAR(255), plant_area INT,
  plant_introduction VARCHAR(1000), plant_photo VARCHAR(1000),
  plant_status VARCHAR(2), plant_valid VARCHAR(2), plant_power_factor_type VARCHAR(2),
  org_id INT, price_id INT, contacts VARCHAR(50),
  create_time BIGINT, last_modify_time BIGINT, last_modify_user INT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE device_type (id INT PRIMARY KEY, type_name VARCHAR(50)) DEFAULT CHARSET=utf8mb4;

CREATE TABLE device_detail_string_inverter (
  id INT AUTO_INCREMENT PRIMARY KEY, model VARCHAR(100)
) DEFAULT CHARSET=utf8mb4;

-- 采集器 (device_type 4) 与其下设备; parent_id 为所属采集器
CREATE TABLE coll_device (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_sn VARCHAR(50), device_name VARCHAR(100), device_type INT, device_model_id INT,
  device_status VARCHAR(10), channel_num INT, plant_id INT, org_id INT, parent_id INT,
  create_time BIGINT
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE coll_json_dev_set (
  id INT AUTO_INCREMENT PRIMARY KEY,
  coll_id INT NOT NULL, com_id VARCHAR(5), dev_id INT, slave_id VARCHAR(10)
) DEFAULT CHARSET=utf8mb4;

-- 设备类型的遥信/遥测字段, field 为数据表列名
CREATE TABLE coll_signal_label (
  id INT AUTO_INCREMENT PRIMARY KEY,
  device_type INT NOT NULL, field VARCHAR(50), field_label VARCHAR(50), unit VARCHAR(20)
) DEFAULT CHARSET=utf8mb4;

-- 采集数据: 功率 kW, 电量 kWh
CREATE TABLE data_central_inverter (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL, data_time BIGINT NOT NULL, active_power FLOAT,
  daily_energy DOUBLE, total_energy DOUBLE, dc_voltage FLOAT, dc_current FLOAT,
  ac_voltage FLOAT, ac_current FLOAT, temperature FLOAT,
  KEY idx_dci (device_id, data_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE data_string_inverter (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL, data_time BIGINT NOT NULL, active_power FLOAT,
  daily_energy DOUBLE, total_energy DOUBLE, pv1_voltage FLOAT, pv1_current FLOAT,
  ac_voltage FLOAT, ac_current FLOAT, temperature FLOAT,
  KEY idx_dsi (device_id, data_time)
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE data_env_monitor (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL, data_time BIGINT NOT NULL, irradiance FLOAT, env_temperature FLOAT,
  wind_speed FLOAT,
  KEY idx_dem (device_id, data_time)
) DEFAULT CHARSET=utf8mb4;

-- 储能变流器: active_power 电网功率, power_bat 电池充放电功率, pos 放电, neg 充电
CREATE TABLE data_pcs (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL, data_time BIGINT NOT NULL, active_power FLOAT, power_bat FLOAT,
  soc FLOAT, daily_pos_energy DOUBLE, total_pos_energy DOUBLE, daily_neg_energy DOUBLE,
  total_neg_energy DOUBLE,
  KEY idx_pcs (device_id, data_time)
) DEFAULT CHARSET=utf8mb4;

-- 电表: 电量为累计读数, 尖峰平谷分时累计
CREATE TABLE data_electric_meter (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  device_id INT NOT NULL, data_time BIGINT NOT NULL, active_power FLOAT,
  em_pos_active_energy DOUBLE, em_neg_active_energy DOUBLE, em_pos_reactive_energy DOUBLE,
  em_jian_energy DOUBLE, em_feng_energy DOUBLE, em_ping_energy DOUBLE, em_gu_energy DOUBLE,
  KEY idx_dem2 (device_id, data_time)
) DEFAULT CHARSET=utf8mb4;

-- 日统计: data_time 为当日零点
CREATE TABLE inventer_storage_data (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT NOT NULL, data_time BIGINT NOT NULL, daily_energy DOUBLE, daily_price DOUBLE,
  total_energy DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE energy_storage_data (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT NOT NULL, data_time BIGINT NOT NULL, charge_energy DOUBLE, discharge_energy DOUBLE,
  price DOUBLE, up_energy DOUBLE, up_price DOUBLE, down_energy DOUBLE, down_price DOUBLE
) DEFAULT CHARSET=utf8mb4;

CREATE TABLE electric_storage_data (
  id BIGINT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT NOT NULL, data_time BIGINT NOT NULL, yg DOUBLE, wg DOUBLE, price DOUBLE,
  yjian DOUBLE, yfeng DOUBLE, yping DOUBLE, ygu DOUBLE
) DEFAULT CHARSET=utf8mb4;

-- 功率因数调整电费表: a 0.90 标准, b 0.85 标准, c 0.80 标准 (%; 正数罚款, 负数奖励)
CREATE TABLE elec_factor_table (
  id INT AUTO_INCREMENT PRIMARY KEY,
  factor VARCHAR(5) NOT NULL, a DOUBLE, b DOUBLE, c DOUBLE
) DEFAULT CHARSET=utf8mb4;

-- 能效电站申报容量: dec_capacity kW, cap_charge 当月基本电费(元)
CREATE TABLE elec_cap_dec (
  id INT AUTO_INCREMENT PRIMARY KEY,
  plant_id INT NOT NULL, dec_year INT, dec_month INT, dec_capacity DOUBLE, cap_price DOUBLE,
  cap_charge DOUBLE
) DEFAULT CHARSET=utf8mb4;

INSERT INTO plant_type_a (id, type_name) VALUES (1, '光伏电站'), (2, '储能电站'), (3, '光储电站'), (4, '能效电站');
INSERT INTO plant_type_b (id, type_name) VALUES (1, '地面电站'), (2, '分布式电站'), (3, '户用电站');
INSERT INTO device_type (id, type_name) VALUES (1, '集中式逆变器'), (2, '组串式逆变器'), (3, '电表'),
  (4, '采集器'), (9, '储能变流器'), (13, '环境监测仪');
INSERT INTO coll_signal_label (device_type, field, field_label, unit) VALUES
  (1, 'active_power', '有功功率', 'kW'), (1, 'daily_energy', '日发电量', 'kWh'),
  (1, 'dc_voltage', '直流电压', 'V'), (1, 'dc_current', '直流电流', 'A'),
  (1, 'ac_voltage', '交流电压', 'V'), (1, 'ac_current', '交流电流', 'A'), (1, 'temperature', '机内温度', '℃'),
  (2, 'active_power', '有功功率', 'kW'), (2, 'daily_energy', '日发电量', 'kWh'),
  (2, 'pv1_voltage', 'PV1电压', 'V'), (2, 'pv1_current', 'PV1电流', 'A'),
  (2, 'ac_voltage', '交流电压', 'V'), (2, 'ac_current', '交流电流', 'A'), (2, 'temperature', '机内温度', '℃'),
  (13, 'irradiance', '辐照度', 'W/㎡'), (13, 'env_temperature', '环境温度', '℃'), (13, 'wind_speed', '风速', 'm/s');
INSERT INTO sys_address (plant_id, area_name, location_x, location_y, father_id, level) VALUES
  (NULL, '中国', '104.195397', '35.86166', NULL, 0);
INSERT INTO sys_org (id, father_id, org_name, org_code, org_type, system_name, screen_name)
  VALUES (1, 0, '默认组织', 'ORG001', '0', '电站监控系统', '电站监控大屏');
INSERT INTO sys_screen (org_id, plant_automatic_calculation, capacity_unit) VALUES (1, '1', 'kW');
INSERT INTO sys_user (id, login_id, password, user_name, user_tel, org_id, user_type, user_status, user_valid)
  VALUES (1, 'admin', 'admin123', '管理员', '13800000000', 1, '0', '0', '0');
INSERT INTO elec_factor_table (factor, a, b, c) VALUES
('0.50',45.0,35.0,25.0),
('0.51',43.0,33.0,23.0),
('0.52',41.0,31.0,21.0),
('0.53',39.0,29.0,19.0),
('0.54',37.0,27.0,17.0),
('0.55',35.0,25.0,15.0),
('0.56',33.0,23.0,14.0),
('0.57',31.0,21.0,13.0),
('0.58',29.0,19.0,12.0),
('0.59',27.0,17.0,11.0),
('0.60',25.0,15.0,10.0),
('0.61',23.0,14.0,9.5),
('0.62',21.0,13.0,9.0),
('0.63',19.0,12.0,8.5),
('0.64',17.0,11.0,8.0),
('0.65',15.0,10.0,7.5),
('0.66',14.0,9.5,7.0),
('0.67',13.0,9.0,6.5),
('0.68',12.0,8.5,6.0),
('0.69',11.0,8.0,5.5),
('0.70',10.0,7.5,5.0),
('0.71',9.5,7.0,4.5),
('0.72',9.0,6.5,4.0),
('0.73',8.5,6.0,3.5),
('0.74',8.0,5.5,3.0),
('0.75',7.5,5.0,2.5),
('0.76',7.0,4.5,2.0),
('0.77',6.5,4.0,1.5),
('0.78',6.0,3.5,1.0),
('0.79',5.5,3.0,0.5),
('0.80',5.0,2.5,0.0),
('0.81',4.5,2.0,-0.1),
('0.82',4.0,1.5,-0.2),
('0.83',3.5,1.0,-0.3),
('0.84',3.0,0.5,-0.4),
('0.85',2.5,0.0,-0.5),
('0.86',2.0,-0.1,-0.6),
('0.87',1.5,-0.2,-0.7),
('0.88',1.0,-0.3,-0.8),
('0.89',0.5,-0.4,-0.9),
('0.90',0.0,-0.5,-1.0),
('0.91',-0.15,-0.65,-1.15),
('0.92',-0.3,-0.8,-1.3),
('0.93',-0.45,-0.95,-1.3),
('0.94',-0.6,-1.1,-1.3),
('0.95',-0.75,-1.1,-1.3),
('0.96',-0.75,-1.1,-1.3),
('0.97',-0.75,-1.1,-1.3),
('0.98',-0.75,-1.1,-1.3),
('0.99',-0.75,-1.1,-1.3),
('1.00',-0.75,-1.1,-1.3);
